// Stands in for ShareSDK's Platform and its ShareParams.
package cn.sharesdk.framework;

public abstract class Platform {
    public abstract String getName();

    /**
     * Holds only title, text and URL, unlike ShareSDK's fuller ShareParams.
     */
    public static class ShareParams {
        private String title;
        private String text;
        private String url;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
    }
}
