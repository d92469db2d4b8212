/*
 * Holds one mesh device's display state and packs it into a URL string for a web view. A status
 * bitfield carries the LED on, auto-on, dimmer and proximity bits. setStatus and the address and
 * name setters rebuild the semicolon-separated URL from that state. Colour text lives in the
 * shared color.map under the node's address, not in the node, and getLedColor, icons and URLs read
 * it from there. The Gson names such as name, parent and children set the JSON shape, and
 * BleLedDevTree fills mChildNodes during sort.
 */
package com.garlelio.test;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BleLedDeviceNode {

	// Status
	@Expose
	private short mStatus;
	
	// Command Mode
	@Expose
	private byte mCmdMode;

	//メッシュの表示情報
	@SerializedName("devicename")
	private String mDeviceName;
    /**
     * The JSON key "name" carries the node's own address, which BleLedDevTree also uses as its map
     * key.
     */
    @SerializedName("name")
	private String mOwnAddr;
    @SerializedName("parent")
	private String mParentAddr;
    @SerializedName("root")
	private String mRootAddr;
    @SerializedName("icon")
    private String mIcon;
    @SerializedName("color")
    private String mLedColor;
    @SerializedName("offon")
    private String mOffOn;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("distance")
    private String mDistance;
    @SerializedName("distColor")
    private String mDistColor;
    @SerializedName("autoOn")
    private String mAutoOn;
    @SerializedName("dimmer")
    private String mDimmer;
    
	/**
	 * BleLedDevTree.findChild fills this list and sort clears it after serializing.
	 */
	@SerializedName("children")
	private ArrayList<BleLedDeviceNode> mChildNodes;
	
	/**
	 * Root address and colours stay null here. findRoot therefore skips such a node until
	 * setRootBdAddr is called.
	 */
	public BleLedDeviceNode(){
		
		this.mChildNodes = new ArrayList<BleLedDeviceNode>();
		this.mDeviceName = "---";
        this.mOwnAddr = "";
        this.mParentAddr = "";
        this.mIcon = DEFAULT_ICON;
        this.mOffOn = "0";
        this.mUrl = DEFAULT_URL;
        this.mDistance = NEAR;
	}
	
	/**
	 * The colour is read from color.map for the given address. If none is recorded, string
	 * concatenation puts the text "null" in the URL.
	 */
	public BleLedDeviceNode(String srcDevice, 
							String srcOwnBdAddr, 
							String srcParentBdAddr, 
							String srcRootBdAddr){
        this.mChildNodes = new ArrayList<BleLedDeviceNode>();
		this.mDeviceName = srcDevice;
        this.mOwnAddr = srcOwnBdAddr;
        this.mParentAddr = srcParentBdAddr;
        this.mRootAddr = srcRootBdAddr;
        this.mIcon = DEFAULT_ICON;
        this.mOffOn = "0";
        this.mDistance = NEAR;
        this.mUrl = reMakeUrl();
	}

	/**
	 * The root address stays null. Status is still zero, so on and auto-on appear as 0. For
	 * example, A1, Lamp, RED, Near, GREEN gives dummy_url.html?A1;Lamp;RED;0;0;Near;GREEN, with no
	 * dimmer field.
	 */
	public BleLedDeviceNode(String srcDevice, 
			String srcOwnBdAddr, 
			String srcParentBdAddr,
            String srcIcon,
            String srcColor,
            String srcOffOn,
            String srcUrl,
            String srcDistance,
            String srcDistColor){
        this.mChildNodes = new ArrayList<BleLedDeviceNode>();
		this.mDeviceName = srcDevice;
        this.mOwnAddr = srcOwnBdAddr;
        this.mParentAddr = srcParentBdAddr;
        this.mIcon = "icon/"+srcIcon;
        this.mLedColor = srcColor;
        this.mOffOn = srcOffOn;
        this.mDistance = srcDistance;
        this.mDistColor = srcDistColor;
        // Records the colour per address in the shared map that getLedColor, the URL below and
        // every later URL rebuild read.
        color.map.put(this.mOwnAddr,srcColor);
        this.mUrl = DEFAULT_URL + srcOwnBdAddr+ ";"+mDeviceName + ";" + getLedColor() + ";" + getLedOn() + ";" + getAutoOn() + ";" + this.mDistance + ";" + this.mDistColor;
        Log.d("mUrl = ", mUrl);
	}
	
    /**
     * アドバタイズコマンド設定
     * @param bCmd コマンドモード
     */
	public void setCmd(byte bCmd){
		this.mCmdMode = bCmd;
	}

    /**
     * アドバタイズコマンド取得
     * @return bCmd コマンドモード
     */
	public byte getCmd(){
		return this.mCmdMode;
	}
	
	/**
	 * 状態ステータス設定
     *
	 * @param iStatus 状態Status
	 * */
	public void setStatus(short iStatus){
		// Replaces all status bits at once. Proximity is set before the URL is rebuilt, so the URL
		// carries the new distance.
		this.mStatus = iStatus;
        if((iStatus & BleLedCmd.LED_ON)!=0){
            mIcon = DEFAULT_ICON;
        }else{
            mIcon = ICON_FOLDER + LED_OFF + LED_ICON_SUFFIX;
        }
        setProximity(iStatus);
        mUrl = reMakeUrl();
	}
    
	public short getStatus(){
		return this.mStatus;
	}
    
    public void setLedColor(short iColor){
        
        // The new status is iColor ORed with only the old bits under COLOR_MASK. Every other old
        // bit is dropped unless iColor sets it, and the URL is not rebuilt.
        this.mStatus = (short) ((iColor)|(this.mStatus& BleLedCmd.COLOR_MASK));
        if((mStatus & BleLedCmd.LED_ON)!=0){
            // The icon name comes from the colour text in color.map, e.g. RED gives icon/RED.png.
            mIcon = ICON_FOLDER + getLedColor() + LED_ICON_SUFFIX;
        }else{
            mIcon = ICON_FOLDER + LED_OFF + LED_ICON_SUFFIX;
        }
    }
    
    /**
     * Matching ignores case, and text that matches no constant yields 0. For example, "green"
     * gives COLOR_GREEN and "pink" gives 0. A null argument throws at toUpperCase.
     */
    public static short convertLedColor(String sColor){
        sColor = sColor.toUpperCase();
        short iLedColor = 0;
        if(sColor.compareTo(LED_WHITE1) == 0){
            iLedColor = BleLedCmd.COLOR_WHITE1;
        }else if(sColor.compareTo(LED_RED) == 0){
            iLedColor = BleLedCmd.COLOR_RED;
        }else if(sColor.compareTo(LED_GREEN) == 0){
            iLedColor = BleLedCmd.COLOR_GREEN;
        }else if(sColor.compareTo(LED_YELLOW) == 0){
            iLedColor = BleLedCmd.COLOR_YELLOW;
        }else if(sColor.compareTo(LED_BLUE) == 0){
            iLedColor = BleLedCmd.COLOR_BLUE;
        }else if(sColor.compareTo(LED_MAGENTA) == 0){
            iLedColor = BleLedCmd.COLOR_MAGENTA;
        }else if(sColor.compareTo(LED_CYAN) == 0){
            iLedColor = BleLedCmd.COLOR_CYAN;
        }else if(sColor.compareTo(LED_WHITE2) == 0){
            iLedColor = BleLedCmd.COLOR_WHITE2;
        }
        return iLedColor;
    }

	public void setLedColor(String sColor){
        
        sColor = sColor.toUpperCase();
        // LedColor is static and shared by every node; the URL rebuilt next takes its colour from
        // color.map.
        LedColor = sColor;
        mUrl = reMakeUrl();
    }
    
    public String getLedColor(){
        // Returns null when no colour was recorded for this address; nodes with equal addresses
        // share one entry.
        return color.map.get(mOwnAddr);
    }
 
	public String getOwnBdAddr(){
		return this.mOwnAddr;
	}
	
	public String getParentBdAddr(){
		return this.mParentAddr;
	}
	
	public String getRootBdAddr(){
		return this.mRootAddr;
	}
	
	public void setOwnBdAddr(String srcBdAddr){
		this.mOwnAddr = srcBdAddr;
        mUrl = reMakeUrl();
	}
	
	public void setParentBdAddr(String srcBdAddr){
		this.mParentAddr = srcBdAddr;
        mUrl = reMakeUrl();
	}
	
	public void setRootBdAddr(String srcBdAddr){
		this.mRootAddr = srcBdAddr;
        mUrl = reMakeUrl();
	}
	
	public void setDeviceName(String srcDevName){
		this.mDeviceName = srcDevName;
        mUrl = reMakeUrl();
	}
	
	public ArrayList<BleLedDeviceNode> getChildNodes(){
		return this.mChildNodes;
	}
	
	/**
	 * Appends without checking for duplicates.
	 */
	public void setChiledNode(BleLedDeviceNode srcNode){
		this.mChildNodes.add(srcNode);
	}
	
	public void clearChiledNode(){
		this.mChildNodes.clear();
	}
	
	public String getDeviceName(){
		return this.mDeviceName;
	}
    
    /**
	 * 状態ステータス0,1設定
     *
     * @param iOn 状態
	 * */
	public void setLedOn(short iOn){
        // Only the LED_ON bits change: they are cleared, then set from the same bits of iOn, so
        // other bits of iOn are ignored. Icon and URL stay as they were.
        this.mStatus = (short) ((this.mStatus & (~BleLedCmd.LED_ON)) | (BleLedCmd.LED_ON& iOn));
    }
    
    public short getLedOn(){
        // Returns the masked bit value, not 0 or 1, and reMakeUrl writes it in that form.
        return (short)(this.mStatus & BleLedCmd.LED_ON);
    }
    
    public void setAutoOn(short iAutoOn){
        // Uses the same masking as setLedOn, applied to the AUTO_ON bits.
        this.mStatus = (short) ((this.mStatus & (~BleLedCmd.AUTO_ON)) | ((BleLedCmd.AUTO_ON) & iAutoOn));
    }
    
    public short getAutoOn(){
        return (short)(this.mStatus & BleLedCmd.AUTO_ON);
    }
    
    /**
     * 近接度の判定
     */
    private void setProximity(short status){
        short iProximity = (short) (BleLedCmd.Proximity & (status));
        // Any masked value other than the three constants, including no proximity bits at all,
        // falls to the empty label with colour RED.
        switch (iProximity) {
            case BleLedCmd.DEV_PROXI_FAR:
                this.mDistance = FAR;
                this.mDistColor = FAR_COLOR;
                break;
            case BleLedCmd.DEV_PROXI_MID:
                this.mDistance = MID;
                this.mDistColor = MID_COLOR;
                break;
            case BleLedCmd.DEV_PROXI_NEAR:
                    this.mDistance = NEAR;
                this.mDistColor = NEAR_COLOR;
                break;
            default:
                    this.mDistance = NON;
                this.mDistColor = NON_COLOR;

                break;
        }
    }
    
    public String getProximity(){
        return this.mDistance;
    }

    public String getProximityColor(){
        return this.mDistColor;
    }
    
    public void setDimmer(byte bDimmer){
        short iDimmer = bDimmer;
        // The byte is sign-extended before the shift, e.g. 3 becomes 0x30 and -1 becomes 0xFFF0.
        // The mask then keeps only the dimmer bits.
        iDimmer = (short) (iDimmer<<4);
        this.mStatus = (short) ((~BleLedCmd.DIMMER_MASK & mStatus) | (BleLedCmd.DIMMER_MASK & (iDimmer)));
    }
    
    public String getDimmer(){
        // Reverses setDimmer by masking and shifting right by 4, so a level that fits the mask
        // comes back unchanged, e.g. 3 gives "3".
        return String.valueOf((this.mStatus & BleLedCmd.DIMMER_MASK)>>4);
    }
        
    
    /**
     * Field order after the prefix is address;name;colour;on;auto-on;distance;distance
     * colour;dimmer, e.g. A1;Lamp;RED;0;0;Near;GREEN;3.
     */
    private String reMakeUrl(){
        return DEFAULT_URL + mOwnAddr + ";" + mDeviceName + ";" + getLedColor() + ";" 
                    + getLedOn() + ";" + getAutoOn() + ";" + getProximity() + ";" + getProximityColor() + ";" + getDimmer();
    }
    
    /**
     * BleLedDevTree calls this after construction, so it overrides the constructor's icon and URL.
     * A later setStatus call would rebuild them.
     */
    public void setPhoneIcon(){
        this.mIcon = ICON_FOLDER + PHONE_IMAGE;
        this.mUrl = PHONE_URL;
        // Distance is a single space, not the empty NON label.
        this.mDistance = " ";
    }
    
    public String getUrl(){
        return this.mUrl;
    }
    
    /**
     * Gson skips static fields by default, so these constants never appear in the JSON.
     */
    @Expose
    public static final String LED_WHITE1 = "FFFFFF";
    @Expose
    public static final String LED_RED = "RED";
    @Expose
    public static final String LED_GREEN = "GREEN";
    @Expose
    public static final String LED_YELLOW = "YELLOW";
    @Expose
    public static final String LED_BLUE = "BLUE";
    @Expose
    public static final String LED_MAGENTA = "MAGENTA";
    @Expose
    public static final String LED_CYAN = "CYAN";
    @Expose
    public static final String LED_WHITE2 = "WHITE-2";

    @Expose
    public static final String LED_ICON_SUFFIX = ".png";
    @Expose
    public static final String ICON_FOLDER = "icon/";
    @Expose
    public static final String LED_OFF = "LIGHT_OFF";
    @Expose
    public static final String NEAR = "Near"; 
    @Expose
    public static final String MID = "Mid"; 
    @Expose
    public static final String FAR = "Far"; 
    @Expose
    public static final String NON = ""; 
    
    @Expose
    public static final String NEAR_COLOR = "GREEN";
    @Expose
    public static final String MID_COLOR = "BLUE";
    @Expose
    public static final String FAR_COLOR = "BLACK";
    @Expose
    public static final String NON_COLOR = "RED";
    
    @Expose
    public static final String DEFAULT_URL = "dummy_url.html?";
    @Expose
    public static final String SETTING_URL = "BleDevSetting.html?";
    /**
     * Resolves to icon/FFFFFF.png, the icon setStatus uses when LED_ON is set.
     */
    @Expose
    public static final String DEFAULT_ICON = ICON_FOLDER+LED_WHITE1+LED_ICON_SUFFIX;
    @Expose
    public static final String PHONE_IMAGE = "SmartPhone.png";
    @Expose
    public static final String PHONE_URL = "SmartPhone_dummy.html";
    @Expose
    public static final String SERVER_URL = "BleServer.html?";
    /**
     * This field is mutable and static; setLedColor(String) writes it for all instances.
     */
    @Expose
    public static String LedColor = "FFFFFF";
}
