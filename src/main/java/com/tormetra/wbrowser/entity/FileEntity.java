package com.tormetra.wbrowser.entity;

/**
 * 文件实体类
 * 用于存储文件的基本信息
 */
public class FileEntity {
    public String name;          // 文件名称
    /**
     * An int, so values above 2,147,483,647 cannot be stored.
     */
    public int size;             // 文件大小
    public String path;          // 文件路径
    public String date;          // 文件日期
    public String mimeType;      // 文件MIME类型
    public String category;      // 文件分类
    public String thumbnail;     // 文件缩略图路径

    // 天气信息（BrowserController.parseWeather 写入，date 存当天的日期文字）
    public String city;              // 城市或区县
    public int pm25;                 // 空气质量指数
    public String weather;           // 天气状况
    public String dayPictureUrl;     // 白天天气图标地址
    public String nightPictureUrl;   // 夜间天气图标地址
    public String temperature;       // 温度范围
}
