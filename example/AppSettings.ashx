{"status": "success", "results": [{"currentCity": "杭州", "pm25": "45",
  "weather_data": [{"date": "周二 (实时：9℃)", "weather": "多云", "temperature": "12 ~ 5℃",
    "dayPictureUrl": "http://api.example/images/weather/day/duoyun.png",
    "nightPictureUrl": "http://api.example/images/weather/night/duoyun.png"}]}]}
