/*
 * Holds one theme entry from the server list: name, package, preview and download addresses, and a
 * play type mapped from the server's type code.
 */
package unnamed;

public class ThemeItem {
    private String name;
    private String themePkg;
    private String priviewUrl;
    private String downloadUrl;
    private int playType = 0;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getName() {
        return name;
    }

    public int getPlayType() {
        return playType;
    }

    public String getPriviewUrl() {
        return priviewUrl;
    }

    public String getThemePkg() {
        return themePkg;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Maps the text code to an int: null or "100" gives 0, and "103" gives 1. Any other string
     * leaves the previous value, which is 0 until set.
     */
    public void setPlayType(String playType) {
        if(playType == null){
            this.playType = 0;
            return;
        }
        if("100".equals(playType)){
            this.playType = 0;
        }else if("103".equals(playType)){
            this.playType = 1;
        }
    }

    public void setPriviewUrl(String priviewUrl) {
        this.priviewUrl = priviewUrl;
    }

    public void setThemePkg(String themePkg) {
        this.themePkg = themePkg;
    }
}
