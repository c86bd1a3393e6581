/*
 * Holds one theme entry and lets it travel between components as a Parcelable. The no-arg
 * constructor sets BaseModel's view type to 1. The Parcel constructor and writeToParcel must read
 * and write the same fields in the same order, and CREATOR joins them.
 */
package clock.lock.screen.clocklocker.main.adapter.themelist;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BaseModel;

public class MainThemeModel extends BaseModel implements Parcelable{

	private String themePkg;
	private String themeName;
	/**
	 * Package-private, unlike the other fields, but parcelled with the rest.
	 */
	int themeType;
	private String previewUrl;//预览地址
	private String downloadUrl;//下载地址
	private String picPreview;//预览图片
	/**
	 * Not written to the parcel, so a copy rebuilt through CREATOR has it null.
	 */
	private String picPreviewSmall;//小预览图片
	private int minSupportAppVersion;
	
	private int playType;
	
	private boolean downloaded;
	
    @Override
    public int describeContents() {
        return 0;
    }
    
    public MainThemeModel(){
    	setViewType(1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order is the parcel format: view type, theme type, play type and min version,
        // then the five strings, then the downloaded flag. Any change must be mirrored in the
        // Parcel constructor.
        dest.writeInt(this.viewType);
        dest.writeInt(this.themeType);
        dest.writeInt(this.playType);
        dest.writeInt(this.minSupportAppVersion);
        dest.writeString(this.themePkg);
        dest.writeString(this.themeName);
        dest.writeString(this.picPreview);
        dest.writeString(this.previewUrl);
        dest.writeString(this.downloadUrl);
        // The boolean is stored as one byte, 1 or 0.
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
    }

    private MainThemeModel(Parcel in) {
    	this.viewType = in.readInt();
        this.themeType = in.readInt();
        this.playType = in.readInt();
        this.minSupportAppVersion = in.readInt();
        this.themePkg = in.readString();
        this.themeName = in.readString();
        this.picPreview = in.readString();
        this.previewUrl = in.readString();
        this.downloadUrl = in.readString();
        // Any nonzero byte reads back as true.
        this.downloaded = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MainThemeModel> CREATOR = new Creator<MainThemeModel>() {
        @Override
        public MainThemeModel createFromParcel(Parcel source) {
            return new MainThemeModel(source);
        }

        @Override
        public MainThemeModel[] newArray(int size) {
            return new MainThemeModel[size];
        }
    };

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getMinSupportAppVersion() {
		return minSupportAppVersion;
	}

	public String getPicPreview() {
		return picPreview;
	}

	
	public int getPlayType() {
		return playType;
	}

	/**
	 * getPriviewUrl and setPriviewUrl read and write the previewUrl field.
	 */
	public String getPriviewUrl() {
		return previewUrl;
	}

	public String getThemeName() {
		return themeName;
	}

	public String getThemePkg() {
		return themePkg;
	}

	public int getThemeType() {
		return themeType;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setMinSupportAppVersion(int minSupportAppVersion) {
		this.minSupportAppVersion = minSupportAppVersion;
	}
	public void setPicPreview(String picPreview) {
		this.picPreview = picPreview;
	}
	public void setPicPreviewSmall(String picPreviewSmall) {
		this.picPreviewSmall = picPreviewSmall;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public void setPriviewUrl(String priviewUrl) {
		this.previewUrl = priviewUrl;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public void setThemePkg(String themePkg) {
		this.themePkg = themePkg;
	}

	public void setThemeType(int themeType) {
		this.themeType = themeType;
	}

}
