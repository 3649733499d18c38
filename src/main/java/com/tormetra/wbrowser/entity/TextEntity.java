package com.tormetra.wbrowser.entity;

/**
 * 文本实体类
 */
public class TextEntity {
    /**
     * Only the text is kept; setHint ignores its argument and stores nothing.
     */
    private String text;         // 文本内容

    /**
     * 获取文本内容
     * 
     * @return 当前存储的文本内容
     */
    public String getText() {
        return text;
    }

    /**
     * 设置文本内容
     * 
     * @param text 要设置的文本内容
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 设置提示文本（空实现）
     * 
     * @param text 提示文本内容
     */
    public void setHint(String text) {
    }
}
