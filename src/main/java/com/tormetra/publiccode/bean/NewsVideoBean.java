/*
 * Holds short-video entries; the fields have getters only, so they are filled by reflection, as a
 * JSON parser does.
 */
package com.tormetra.publiccode.bean;

/** Short-video list data; each video is a {@link ResultBean}. */
public class NewsVideoBean {

    public static class ResultBean {
        private String thumbnailurl;
        private String author;
        private String videoname;
        /** Length in milliseconds. */
        private long duration;
        private String playurl;
        private long playcount;

        public String getThumbnailurl() {
            return thumbnailurl;
        }

        public String getAuthor() {
            return author;
        }

        public String getVideoname() {
            return videoname;
        }

        /**
         * In milliseconds, so 90000 is a 1:30 clip.
         */
        public long getDuration() {
            return duration;
        }

        public String getPlayurl() {
            return playurl;
        }

        public long getPlaycount() {
            return playcount;
        }
    }
}
