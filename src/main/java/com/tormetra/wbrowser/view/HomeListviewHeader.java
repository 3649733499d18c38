/*
 * Builds the home page header: it inflates home_scrollview_header into this layout and binds the
 * search box, date, weather, a two-row grid of shortcut tiles and, outside lite mode, a sort grid
 * filled from the database. Shortcut tiles start from controller.getHistory() and are replaced by
 * controller.getBookmarks() whenever refreshIfNeeded runs with the static needRefresh flag set.
 * Taps on tiles, weather or date become a URL that goes to host.onNewsUrlSelected, except for a
 * few tiles that start an activity instead. bindWeather fills the weather views, then measures the
 * shortcut row, which may start two Handler runnables that scroll it right and then back once.
 */
package com.tormetra.wbrowser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ld.app.yiliubagame.GameListActivity;
import com.tormetra.publiccode.activity.news.NewslistpageActivity;
import com.tormetra.publiccode.util.ActivityUtils;
import com.tormetra.wbrowser.BrowserActivity;
import com.tormetra.wbrowser.BrowserApplication;
import com.tormetra.wbrowser.ChoiceCityActivity;
import com.tormetra.wbrowser.EditActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.adapter.GridViewAdapter;
import com.tormetra.wbrowser.adapter.SortGridViewAdapter;
import com.tormetra.wbrowser.core.controller.ControllerHost;
import com.tormetra.wbrowser.database.DatabaseManager;
import com.tormetra.wbrowser.database.LabelDao;
import com.tormetra.wbrowser.entity.BookmarkEntity;
import com.tormetra.wbrowser.entity.FileEntity;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.utils.AppFlags;
import com.tormetra.wbrowser.utils.AppUtils;
import com.tormetra.wbrowser.utils.CalendarFormatter;
import com.tormetra.wbrowser.utils.PrefUtils;
import com.tormetra.wbrowser.utils.SortItem;
import com.tormetra.wbrowser.webhost.HomeNewsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Needs a Context that is an Activity, since long-pressing a tile and tapping the change-city view
 * cast it to Activity and BrowserActivity to start activities for results.
 */
public class HomeListviewHeader extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    private LinearLayout headerContainer;
    private ControllerHost controller;
    private HorizontalScrollView shortcutScroll;
    LinearLayout shortcutContainer;
    private TextView sortTitleView;
    GridView shortcutGrid;
    // 数据更新控制
    public static boolean needRefresh = false;
    RelativeLayout topBar;
    private EditText searchInput;
    private ImageView logoIcon;
    private ImageView searchIcon;
    private ImageView weatherIcon;
    private ImageView dateBackground;
    private ImageView nightModeButton;
    private RelativeLayout searchBox;
    private TextView cityView;
    private TextView weatherText;
    private TextView aqiView;
    private TextView pollutionText;
    private TextView dayText;
    private TextView monthText;
    /**
     * Hour of day (0-23) read once in bindViews; bindWeather shows the day icon below 15 and the
     * night icon from 15 on.
     */
    int hour;
    private TextView temperatureView;
    /**
     * Handed to the shortcut adapter at construction; refreshIfNeeded clears and refills this same
     * list instead of assigning a new one, then notifies that adapter.
     */
    private List<BookmarkEntity> shortcutItems = new ArrayList<>();

    String weatherBaseUrl = "http://images.example/hwz/images/weather/";  //天气图标地址前缀
    GridViewAdapter shortcutAdapter;
    List<SortItem> sortItems=new ArrayList<>(); // SortItem数据数组 本地显示
    private List<SortItem> allSortItems=new ArrayList<>();// SortItem所有数据数组
    private SortGridViewAdapter sortAdapter;
    private TextView alertView;
    RelativeLayout dateLayout;
    private LinearLayout sortContainer;
    GridView sortGrid;
    private View sortDivider;
    String weatherIconUrl = "";
    /**
     * Measured width of the shortcut row, set by updateScrollState; while it is 0 both scroll
     * runnables compute a non-positive range and stop at once.
     */
    int contentWidth = 0;
    private HomeNewsFragment.HomeNewsCallback host;
    //滑动快捷图标
    private Handler handler = new Handler();
    /**
     * Moves the row 3 px right every 50 ms until it reaches the end, then hands over to
     * scrollBack. Example: contentWidth 1200 and a 1080 px wide scroll view give maxScroll 120, so
     * about 40 steps, roughly two seconds.
     */
    private Runnable scrollForward = new Runnable() {
        @Override
        public void run() {//获取横向滚动的距离
            int maxScroll = contentWidth - shortcutScroll.getWidth();
            if (maxScroll > 0) {
                shortcutScroll.scrollBy(3, 0);
                if (shortcutScroll.getScrollX() >= maxScroll) {//停止往右走
                    handler.removeCallbacks(scrollForward);
                    handler.post(scrollBack);//开始往回走
                }
                else
                    handler.postDelayed(this, 50);
            }
        }
    };
    /**
     * Moves the row 3 px left every 50 ms and stops once scrollX reaches 0; nothing posts
     * scrollForward from here, so each updateScrollState call gives one trip out and back.
     */
    private Runnable scrollBack = new Runnable() {
        @Override
        public void run() {
            int maxScroll = contentWidth - shortcutScroll.getWidth();
            if (maxScroll > 0) {
                shortcutScroll.scrollBy(-3, 0);
                if (shortcutScroll.getScrollX() <= 0) {//停止往左走
                    handler.removeCallbacks(scrollBack);
                } else
                    handler.postDelayed(this, 50);
            }
        }};
    /**
     * initView runs before controller is assigned, which works because nothing it calls uses
     * controller; the controller must be set and the history copied into shortcutItems before
     * initShortcutGrid builds the adapter from that list.
     */
    public HomeListviewHeader(Context context, HomeNewsFragment.HomeNewsCallback host , ControllerHost controller) {
        super(context);
        this.context = context;
        this.host = host;
        inflater = LayoutInflater.from(context);
        initView();
        this.controller = controller;
        shortcutItems.addAll(controller.getHistory());
        initShortcutGrid();
    }
    private void getSortData(){
        // With 50 items or more, sortItems becomes a subList view of the first 50, backed by
        // allSortItems.
        if(allSortItems.size()<50){sortItems=allSortItems;return;}
        sortItems= allSortItems.subList(0,50);
    }
    /**
     * With no database, allSortItems keeps the empty list it was initialized with, so the sort
     * grid shows nothing.
     */
    private void getTotalData(){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        if(db == null) return;
        allSortItems = new LabelDao(db,context).queryByType("5");
    }
    /**
     * Builds the shortcut adapter over shortcutItems, sizes the grid and sets the tap and
     * long-press handlers; both handlers treat the last tile apart from the others.
     */
    private void initShortcutGrid() {
        shortcutGrid = findViewById(R.id.shortcutGrid);
        shortcutAdapter = new GridViewAdapter(context,shortcutItems);
        shortcutGrid.setAnimationCacheEnabled(false);
        shortcutGrid.setAdapter(shortcutAdapter);
        fitShortcutGrid();
        shortcutGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // show navigation if last item clicked
                if (position == shortcutAdapter.getCount() - 1) {
                    controller.refreshLabels();
                } else {
                    String siteId = shortcutItems.get(position).getSiteId();
                    // siteId must be numeric when present, because parseInt throws on anything
                    // else. A null or empty id skips the report.
                    if(siteId!=null && !siteId.isEmpty())
                        AppUtils.reportClick(2, Integer.parseInt(siteId), context);
                }
                String url = shortcutItems.get(position).getUrl();
                String title = shortcutItems.get(position).getTitle();
                // Title checks come first, so the URL rules below apply only to tiles whose title
                // neither equals the first title nor contains the second. A game tile opens
                // GameListActivity and returns when a game list is stored and its URL passes
                // AppFlags.isGameUrl; with a stored list but another URL the tile URL opens as is;
                // with no stored list the URL becomes the stored "spgameurl" preference or its
                // default.
                if (title.equals("小说")) {
                    url = AppFlags.getNovelUrl();
                } else if (title.contains("游戏")) {
                    if (PrefUtils.hasGameList(context)) {//游戏列表非空
                        if(AppFlags.isGameUrl(url)){
                            Intent intent = new Intent(context, GameListActivity.class);
                            intent.putExtra("url", url);        //将url的值放入intent
                            ActivityUtils.startActivity(context, intent);
                            return ;
                        }
                    }
                    else {
                        url = PrefUtils.getString(context, "spgameurl", "http://wap.gamersky.com/news/");
                    }
                } else if (url.contains("opgirl.cn")) {
                    if (AppFlags.useWebChannels())
                        url = AdStats.getInstance().getPictureUrl();
                } else if (url.contains("s=myfilm")) {
                    if (AppFlags.useWebChannels())
                        url = AdStats.getInstance().getFilmUrl(context);
                } else if(url.equals("https://news.example/newshome?deviceid=")){
                    if (!AppFlags.useWebChannels()) {
                        Intent intent=new Intent(context, NewslistpageActivity.class);
                        ActivityUtils.startActivity(context, intent);
                        return ;
                    }
                }
                // Every path that does not return early ends here, so the host decides how the URL
                // is shown.
                openUrl(url);
            }

        });

        // Long-pressing any tile but the last refreshes the labels and opens EditActivity with
        // request code 102 and no transition animation; returning true consumes the press, while
        // returning false for the last tile lets it pass on.
        shortcutGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // disable long-click on navigation tile
                if(position == shortcutAdapter.getCount() - 1){
                    return false;
                }
                controller.refreshLabels();
                final Intent intent = new Intent(context, EditActivity.class);
                ((Activity)context).startActivityForResult(intent, 102);
                ((Activity)context).overridePendingTransition(0, 0);
                return true;
            }
        });

    }
    // Two rows of tiles, five columns to the screen's width and as many more as the tiles need;
    // updateScrollState scrolls the row when it is wider than the screen
    private void fitShortcutGrid() {
        // (size + 1) / 2 is half the item count rounded up, with at least 5 columns, and each
        // column gets a fifth of the screen. Example: 7 items give 8 / 2 = 4, raised to 5, so the
        // grid is one screen wide; 14 items give 15 / 2 = 7 columns, 7 * 1080 / 5 = 1512 px on a
        // 1080 px screen.
        int columns = Math.max(5, (shortcutItems.size() + 1) / 2);
        shortcutGrid.setNumColumns(columns);
        shortcutGrid.getLayoutParams().width = columns * AppUtils.getScreenWidth(context) / 5;
        shortcutGrid.requestLayout();
    }
    // Measures the shortcut row and starts auto-scrolling when it is wider than the screen
    private void updateScrollState(){
        // (1 << 30) - 1 is the largest size a MeasureSpec can hold, so AT_MOST lets the row take
        // its full natural width; the height spec does not matter because only the measured width
        // is read.
        int widthSpec = MeasureSpec.makeMeasureSpec((1 << 30) - 1, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        shortcutContainer.measure(widthSpec, heightSpec);
        contentWidth = shortcutContainer.getMeasuredWidth();
        // if content is too wide for screen start scrolling for overflow
        if (AppUtils.dp2px(62) + contentWidth > AppUtils.getScreenWidth(context) + 20) {
            handler.post(scrollForward);
        }
    }
    private void openUrl(String url) {  //打开新页面
        host.onNewsUrlSelected(url);
    }

    /**
     * Runs only outside lite mode, so in lite mode sortAdapter stays null, which is why applyTheme
     * checks it.
     */
    private void initSortGrid() {
        getTotalData(); // 获取全部数据
        getSortData(); //获取前50数据 可能没有数据
        sortAdapter = new SortGridViewAdapter(context,sortItems);
        sortGrid.setAdapter(sortAdapter);
        sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The size check guards against a position past the list, and tiles with an empty
                // URL do nothing; otherwise the page opens first and the click is then reported
                // with type 5 and the item's id.
                if(sortItems.size()>position){
                    if(!sortItems.get(position).getUrl().equals("")) {
                       openUrl(sortItems.get(position).getUrl());
                        AppUtils.reportClick(5, sortItems.get(position).getId(), context);
                   }
                }
            }
        });
    }



    /**
     * The sort views are looked up even in lite mode because applyTheme styles sortGrid,
     * sortTitleView and sortDivider in every mode.
     */
    private void initView() {
        setPadding(0, 0, 0, 0);
        inflater.inflate(R.layout.home_scrollview_header, this);
        bindViews();
        sortDivider = findViewById(R.id.navigation_sort_divider);
        sortGrid =  findViewById(R.id.sortGrid);
        sortTitleView=  findViewById(R.id.sort_title);
        sortContainer = findViewById(R.id.sort_container);
        if (AppFlags.isLiteMode(context)) {
            sortContainer.setVisibility(GONE);
        } else {
            sortContainer.setVisibility(VISIBLE);
            initSortGrid();
        }
    }

    private void bindViews() {
        headerContainer = findViewById(R.id.headertop);
        topBar=findViewById(R.id.top_bar);
        topBar.setOnClickListener(this);
        searchInput = findViewById(R.id.search_input);
        searchInput.setOnClickListener(this);
        // Returning true consumes the long press, so the field shows no text-selection or paste
        // menu.
        searchInput.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The top header is shown only in lite mode, the reverse of the sort container in
        // initView.
        if (AppFlags.isLiteMode(context)) {
            headerContainer.setVisibility(VISIBLE);
        } else {
            headerContainer.setVisibility(GONE);
        }
        logoIcon = findViewById(R.id.logo_icon);
        searchIcon = findViewById(R.id.search_icon);
        searchBox = findViewById(R.id.search_box);
        searchBox.setOnClickListener(this);
        shortcutScroll = findViewById(R.id.shortcutScroll);
        dateLayout = findViewById(R.id.time_content);
        shortcutContainer = findViewById(R.id.shortcutContainer);
        dateLayout.setOnClickListener(this);
        temperatureView = findViewById(R.id.tv_weather);
        weatherIcon = findViewById(R.id.weatherIcon);
        cityView = findViewById(R.id.tv_city);
        weatherText = findViewById(R.id.weatherText);
        aqiView = findViewById(R.id.tv_aqi);
        pollutionText = findViewById(R.id.pollutionText);
        dateBackground = findViewById(R.id.dateBackground);
        dayText = findViewById(R.id.dayText);
        monthText = findViewById(R.id.monthText);
        alertView = findViewById(R.id.weather_alert_text);
        // Date and hour are read once, when the header is built.
        Calendar today = Calendar.getInstance();
        hour = today.get(Calendar.HOUR_OF_DAY);
        int day = today.get(Calendar.DAY_OF_MONTH); // day of the month.
        dayText.setText(day + "");
        // The month text is whatever CalendarFormatter's toString returns, through string
        // concatenation.
        CalendarFormatter month = new CalendarFormatter(today);
        monthText.setText(month + "");

        // Must come after dateBackground, dayText and monthText are found, since it styles them.
        updateNightIcons(); // 更换背景日期图标和字体颜色
        nightModeButton = findViewById(R.id.nightModeButton);
        nightModeButton.setOnClickListener(this);
        findViewById(R.id.changecity).setOnClickListener(this);
        findViewById(R.id.viewWeather).setOnClickListener(this);
        // The button image follows the stored news switch, not the app's night mode; setBtnBg
        // would do nothing if called before nightModeButton is found above.
        setBtnBg(PrefUtils.isNewsSwitchOn(context));
        // BrowserApplication.nightMode selects the night drawables here, in applyTheme and in
        // updateNightIcons.
        searchBox.setBackgroundResource(BrowserApplication.nightMode?R.drawable.oval_disabled_night:R.drawable.oval_disabled_day);

    }

    /**
     * Flips the stored news switch and redraws the button from the value read back.
     */
    private void toggleNightMode() {
        boolean night = !PrefUtils.isNewsSwitchOn(context);
        PrefUtils.setNewsSwitchOn(context, night);
        setBtnBg(PrefUtils.isNewsSwitchOn(context));
    }

    /**
     * The date background and text colours here match the night and day branches of applyTheme.
     */
    private void updateNightIcons() {
        if (BrowserApplication.nightMode) {
            dateBackground.setBackgroundResource(R.drawable.date_background_dark);
            dayText.setTextColor(Color.parseColor("#d1d1d1"));
            monthText.setTextColor(Color.parseColor("#d1d1d1"));
        } else {
            dateBackground.setBackgroundResource(R.drawable.date_background);
            dayText.setTextColor(Color.parseColor("#5d5e5e"));
            monthText.setTextColor(Color.parseColor("#5d5e5e"));
        }
    }
    /**
     * Sets the shared flag and reloads at once, so on return the flag is false again.
     */
    public void requestRefresh() {
        needRefresh = true;
        refreshIfNeeded();
    }

    @Override
    public void onClick(View v) {
  // Search taps only mark the search screen open and call controller.restoreTabs; weather and date
  // taps open a search URL from AdStats with a query appended, either the shown city name followed
  // by the word for weather or a fixed percent-encoded term.
  switch (v.getId()){
      case R.id.top_bar:
          controller.showTitleBarNow();
          break;
      case R.id.search_box:
      case R.id.search_input:
          BrowserApplication.searchScreenOpen=true;
          controller.restoreTabs();
          break;
      case R.id.viewWeather:
          openUrl(AdStats.getInstance().getSearchUrl(context)+cityView.getText().toString()+"天气");
          break;
      case R.id.time_content:
          openUrl(AdStats.getInstance().getSearchUrl(context) + "%E6%97%A5%E5%8E%86");
          break;
      case R.id.changecity:
          Intent intent=new Intent(context,ChoiceCityActivity.class);
          ((BrowserActivity)context).startActivityForResult(intent,110);
          break;
      case R.id.nightModeButton:
          AppUtils.onEvent("newsSwitch");
          // With the switch on and no forward page in the controller, the tap is ignored, though
          // the event has already been logged. Otherwise the switch flips, home pages are marked
          // for refresh, and the home reloads if the switch is now on or the splash shows if it is
          // off.
          if(PrefUtils.isNewsSwitchOn(context) && !controller.canGoForward()) {
              return;
          }
          toggleNightMode();
          controller.markHomesForRefresh();
          if (PrefUtils.isNewsSwitchOn(context)) controller.reloadHomeOnShow();
          else controller.showSplash();
          break;
  }

    }
    // If needed refresh data.
    public void refreshIfNeeded() {
        if (needRefresh) {
            shortcutItems.clear();
            shortcutItems.addAll(controller.getBookmarks());
            shortcutAdapter.notifyDataSetChanged();
            fitShortcutGrid();
            needRefresh = false;
        }
    }
    /**
     * Each TypedValue must carry a resourceId: background and divider for setBackgroundResource,
     * textColor as a colour resource for getColor. It also repeats the date styling of
     * updateNightIcons and always reloads the shortcut tiles through requestRefresh.
     */
    public void applyTheme(TypedValue background,TypedValue textColor,TypedValue divider) {
        searchBox.setBackgroundResource(BrowserApplication.nightMode?R.drawable.oval_disabled_night:R.drawable.oval_disabled_day);
        searchIcon.setImageResource(BrowserApplication.nightMode?R.drawable.icon_search_night:R.drawable.icon_search_day);
        logoIcon.setImageResource(BrowserApplication.nightMode?R.drawable.logo_night:R.drawable.logo_day);
        if (BrowserApplication.nightMode) {
            dateBackground.setBackgroundResource(R.drawable.date_background_dark);
            dayText.setTextColor(Color.parseColor("#d1d1d1"));
            monthText.setTextColor(Color.parseColor("#d1d1d1"));
            shortcutGrid.setSelector(R.drawable.grid_item_bg_night);
        } else {
            dateBackground.setBackgroundResource(R.drawable.date_background);
            dayText.setTextColor(Color.parseColor("#5d5e5e"));
            monthText.setTextColor(Color.parseColor("#5d5e5e"));
            shortcutGrid.setSelector(R.drawable.grid_item_bg_day);
        }
        updateNightIcons(); // 更换背景日期图标和字体颜色
        requestRefresh(); // 数据检测更新
        sortGrid.setBackgroundResource(background.resourceId);
        if( sortAdapter!=null){//图标背景修改
            sortAdapter.notifyDataSetChanged();
        }
        sortTitleView.setTextColor(getResources().getColor(textColor.resourceId ));
        sortDivider.setBackgroundResource(divider.resourceId);
    }
    /**
     * true shows btn_day_1 and false shows btn_night_1; a null button is skipped.
     */
    public void setBtnBg(boolean on) {
        if(nightModeButton!=null)
            nightModeButton.setImageResource(on?R.drawable.btn_day_1: R.drawable.btn_night_1);
    }
    /**
     * Shows the weather that BrowserController.parseWeather put into FileEntity's weather fields:
     * city, condition, temperature, AQI (pm25), the day's text (date) and the day and night icon
     * URLs.
     */
    public void bindWeather(FileEntity wt) {
        alertView.setVisibility(View.GONE);
        cityView.setText(wt.city);
        weatherText.setText(wt.weather);
        temperatureView.setText(wt.temperature);
        // Grades are tested from the top and each bound is exclusive, so pm25 100 shows 良100 in
        // green and 120 shows 轻污120 in yellow; every level above 150 uses the same dark red.
        if(wt.pm25 > 300) {
            aqiView.setText("严重" + wt.pm25);
            aqiView.setTextColor(Color.parseColor("#910000"));
        } else if(wt.pm25 > 200) {
            aqiView.setText("重污" + wt.pm25);
            aqiView.setTextColor(Color.parseColor("#910000"));
        } else if(wt.pm25 > 150){
            aqiView.setText("中污" + wt.pm25);
            aqiView.setTextColor(Color.parseColor("#910000"));
        } else if(wt.pm25 > 100){
            aqiView.setText("轻污" + wt.pm25);
            aqiView.setTextColor(Color.parseColor("#c9af00"));
        } else if(wt.pm25 > 50) {
            aqiView.setText("良" + wt.pm25);
            aqiView.setTextColor(Color.parseColor("#1bbe00"));
        } else{
            aqiView.setText("优" + wt.pm25);
            aqiView.setTextColor(Color.parseColor("#1bbe00"));
        }
        String dateText = wt.date;
        // Keeps the text after the first full-width colon and drops its last character; with no
        // colon indexOf gives -1, so the text starts at index 0. Example: "a：bcd!" becomes "bcd".
        if(dateText != null && !dateText.isEmpty()){
            pollutionText.setText(dateText.substring(dateText.indexOf("：")+1,dateText.length() -1));
        }

        // Only the file name after the last "/" is kept and joined to weatherBaseUrl under a
        // folder picked by time of day and night mode. Example: a day URL ending in /sun.png,
        // before 15:00 in day mode, becomes weatherBaseUrl + "day/sun.png". When the chosen URL is
        // null, weatherIconUrl keeps its last value and Glide loads that.
        if(hour < 15){
            if(wt.dayPictureUrl != null) {
                if(BrowserApplication.nightMode) {
                    String u = wt.dayPictureUrl;
                    weatherIconUrl = weatherBaseUrl + "nightmode/day/" + u.substring(u.lastIndexOf("/") + 1, wt.dayPictureUrl.length());
                }
                else {
                String u = wt.dayPictureUrl;
                weatherIconUrl = weatherBaseUrl + "day/" + u.substring(u.lastIndexOf("/") + 1, wt.dayPictureUrl.length());
                }
            }
        } else{
            if(wt.nightPictureUrl != null) {
                if(BrowserApplication.nightMode) {
                    String u = wt.nightPictureUrl;
                    weatherIconUrl = weatherBaseUrl + "nightmode/night/" + u.substring(u.lastIndexOf("/") + 1, wt.nightPictureUrl.length());
                }
                else {
                String u = wt.nightPictureUrl;
                weatherIconUrl = weatherBaseUrl + "night/" + u.substring(u.lastIndexOf("/") + 1, wt.nightPictureUrl.length());
                }
            }
        }
        Glide.with(context).load(weatherIconUrl).into(weatherIcon);

            // Runs after every weather bind, so the shortcut row is measured again and may start
            // one more scroll trip.
            updateScrollState();

    }
}
