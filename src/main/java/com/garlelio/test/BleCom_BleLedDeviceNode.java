/*
 * Models one LED node of a BLE device tree: its addresses, display fields and a 16-bit status word
 * whose bit fields hold on/off, color, dimmer, auto-on and proximity. The setters for addresses,
 * the name and the full status rebuild mUrl, a semicolon-separated query appended to DEFAULT_URL,
 * so the URL follows the fields it reads. The LED color is not kept per node but looked up in the
 * shared BleCom_color.map by own address, so it must be registered there before a URL that shows
 * it is built. The @SerializedName keys let a node and its nested children serialize as a JSON
 * tree.
 */
package com.garlelio.test;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BleCom_BleLedDeviceNode {
	@Expose public static final String LED_WHITE1 = "FFFFFF";
	@Expose public static final String LED_RED = "RED";
	@Expose public static final String LED_GREEN = "GREEN";
	@Expose public static final String LED_YELLOW = "YELLOW";
	@Expose public static final String LED_BLUE = "BLUE";
	@Expose public static final String LED_MAGENTA = "MAGENTA";
	@Expose public static final String LED_CYAN = "CYAN";
	@Expose public static final String LED_WHITE2 = "WHITE-2";
	@Expose public static final String LED_ICON_SUFFIX = ".png";
	@Expose public static final String ICON_FOLDER = "icon/";
	@Expose public static final String LED_OFF = "LIGHT_OFF";
	/**
	 * Proximity labels paired with the *_COLOR values below by setProximity; NON, the empty label,
	 * is used when the status carries no proximity bits.
	 */
	@Expose public static final String NEAR = "Near";
	@Expose public static final String MID = "Mid";
	@Expose public static final String FAR = "Far";
	@Expose public static final String NON = "";
	@Expose public static final String NEAR_COLOR = "GREEN";
	@Expose public static final String MID_COLOR = "BLUE";
	@Expose public static final String FAR_COLOR = "BLACK";
	@Expose public static final String NON_COLOR = "RED";
	@Expose public static final String DEFAULT_URL = "dummy_url.html?";
	@Expose public static final String SETTING_URL = "BleDevSetting.html?";
	/**
	 * Resolves to icon/FFFFFF.png, the same file setStatus picks whenever the LED bit is set.
	 */
	@Expose public static final String DEFAULT_ICON = ICON_FOLDER+LED_WHITE1+LED_ICON_SUFFIX;
	@Expose public static final String PHONE_IMAGE = "SmartPhone.png";
	@Expose public static final String PHONE_URL = "SmartPhone_dummy.html";
	@Expose public static final String SERVER_URL = "BleServer.html?";
	/**
	 * Static, so one value is shared by every node; setLedColor(String) writes it, but URLs take
	 * the color from BleCom_color.map instead.
	 */
	@Expose public static String LedColor = LED_WHITE1;
	/**
	 * Gson writes these fields under the given JSON keys, and the children list nests further
	 * nodes, so a root node serializes as a whole tree.
	 */
	@SerializedName("devicename") private String mDeviceName;
	@SerializedName("name") private String mOwnAddr;
	@SerializedName("parent") private String mParentAddr;
    @SerializedName("root") private String mRootAddr;
	@SerializedName("icon") private String mIcon;
	@SerializedName("color") private String mLedColor;
	@SerializedName("offon") private String mOffOn;
	@SerializedName("url") private String mUrl;
	@SerializedName("distance") private String mDistance;
	@SerializedName("distColor") private String mDistColor;
	@SerializedName("autoOn") private String mAutoOn;
	@SerializedName("dimmer") private String mDimmer;
	@SerializedName("children") private ArrayList<BleCom_BleLedDeviceNode> mChildNodes= new ArrayList<BleCom_BleLedDeviceNode>();
	@Expose private byte mCmdMode;
	/**
	 * Status word laid out by the BleLedCmd masks; each getter and setter below owns one bit field
	 * of it.
	 */
	@Expose private short mStatus;

	/**
	 * Leaves the root address, color fields and status unset (null or zero) and uses the plain
	 * DEFAULT_URL with no parameters.
	 */
	public BleCom_BleLedDeviceNode(){
		mDeviceName = "---";
		mOwnAddr = "";
		mParentAddr = "";
		mIcon = DEFAULT_ICON;
		mOffOn = "0";
		mUrl = DEFAULT_URL;
		mDistance = NEAR;
	}

	/**
	 * Status is still zero here, so the URL built now shows LED off, auto-on 0 and dimmer 0.
	 */
	public BleCom_BleLedDeviceNode(String srcDevice,String srcOwnBdAddr,String srcParentBdAddr,String srcRootBdAddr){
			mDeviceName = srcDevice;
			mOwnAddr = srcOwnBdAddr;
			mParentAddr = srcParentBdAddr;
			mRootAddr = srcRootBdAddr;
			mIcon = DEFAULT_ICON;
			mOffOn = "0";
			mDistance = NEAR;
			mUrl = reMakeUrl();
	}


	public BleCom_BleLedDeviceNode(String srcDevice,String srcOwnBdAddr,String srcParentBdAddr,String srcIcon,
								   String srcColor,String srcOffOn,String srcUrl,String srcDistance
			,String srcDistColor){
		mDeviceName = srcDevice;
		mOwnAddr = srcOwnBdAddr;
		mParentAddr = srcParentBdAddr;
		// srcIcon is a bare file name; the folder is prefixed here.
		mIcon = ICON_FOLDER + srcIcon;
		mLedColor = srcColor;
		mOffOn = srcOffOn;
		mDistance = srcDistance;
		mDistColor = srcDistColor;
		// Must come before the URL is built: getLedColor looks the color up by mOwnAddr in this
		// shared map, and an earlier entry for the same address is replaced.
		BleCom_color.map.put(mOwnAddr, srcColor);
		// Seven fields and no dimmer, e.g. aabbccddeeff;Lamp;FF0000;1;256;Near;GREEN, where
		// auto-on prints 256 because getAutoOn returns the raw 0x0100 bit.
		mUrl = DEFAULT_URL+ srcOwnBdAddr +";"+mDeviceName+";"+ getLedColor() + ";" + getLedOn() +
				";" + getAutoOn()+";" + mDistance + ";" + mDistColor;
		Log.d("mUrl = ",mUrl);
	}


	public void setCmd(byte bCmd){
		mCmdMode = bCmd;
	}


	public byte getCmd(){
		return mCmdMode;
	}

	/**
	 * Replaces the whole word, takes the icon from bit 0 only, and decodes proximity before
	 * reMakeUrl because the URL reads mDistance and mDistColor; e.g. 0x0681 gives icon/FFFFFF.png
	 * and Near.
	 */
	public void setStatus(short iStatus){
		mStatus = iStatus;

		if((iStatus & BleLedCmd.LED_ON) != 0){
			mIcon = ICON_FOLDER + LED_WHITE1 + LED_ICON_SUFFIX;
		}else{
			mIcon = ICON_FOLDER + LED_OFF + LED_ICON_SUFFIX;
		}
		setProximity(iStatus);
		mUrl = reMakeUrl();
	}


	public short getStatus(){
		return mStatus;
	}


	public void setLedColor(short iColor){
		// Clears bits 1-3 with COLOR_MASK and ORs iColor in as given; e.g. status 0x0105 with
		// COLOR_BLUE 0x0008 gives 0x0109. The icon name uses the map color, not these bits, and
		// mUrl is left as it was.
		mStatus = (short) (mStatus & BleLedCmd.COLOR_MASK | iColor);

		if((mStatus & BleLedCmd.LED_ON) != 0){
			mIcon = ICON_FOLDER + getLedColor() + LED_ICON_SUFFIX;
		}else{
			mIcon = ICON_FOLDER + LED_OFF + LED_ICON_SUFFIX;
		}
	}

	/**
	 * Uppercases the argument, so null throws, and stores it in the class-wide LedColor; the
	 * rebuilt URL still reads its color from BleCom_color.map.
	 */
	public void setLedColor(String sColor){
		sColor = sColor.toUpperCase();
		LedColor = sColor;
		mUrl = reMakeUrl();
	}


	public String getLedColor(){
		// Returns null when the own address has no map entry, and string concatenation then prints
		// null into the URL.
		return BleCom_color.map.get(mOwnAddr);
	}


	public String getOwnBdAddr(){
		return mOwnAddr;
	}


	public String getParentBdAddr(){
		return mParentAddr;
	}


	public String getRootBdAddr(){
		return mRootAddr;
	}


	public void setOwnBdAddr(String srcBdAddr){
		mOwnAddr = srcBdAddr;
		mUrl = reMakeUrl();
	}


	public void setParentBdAddr(String srcBdAddr){
		mParentAddr = srcBdAddr;
		mUrl = reMakeUrl();
	}

	public void setRootBdAddr(String srcBdAddr){
		mRootAddr = srcBdAddr;
		mUrl = reMakeUrl();
	}


	public void setDeviceName(String srcDevName){
		mDeviceName = srcDevName;
		mUrl = reMakeUrl();
	}


	public ArrayList<BleCom_BleLedDeviceNode> getChildNodes(){
		// Returns the live list, so changes made through it alter this node's children.
		return mChildNodes;
	}


	public void setChiledNode(BleCom_BleLedDeviceNode srcNode){
		// Appends without checking for null or a node already present.
		mChildNodes.add(srcNode);
	}


	public void clearChiledNode(){
		mChildNodes.clear();
	}


	public String getDeviceName(){
		return mDeviceName;
	}


	public void setLedOn(short iOn){
		// Clears bit 0, then copies only bit 0 of iOn, since & binds tighter than |; e.g. 0x0101
		// with iOn 0 gives 0x0100.
		mStatus = (short) (mStatus & ~BleLedCmd.LED_ON | BleLedCmd.LED_ON & iOn);
	}


	public short getLedOn(){
		return (short) (mStatus & BleLedCmd.LED_ON);
	}


	public void setAutoOn(short iAutoOn){
		// Same pattern for bit 8: other bits of iAutoOn are dropped, so a full status word can be
		// passed.
		mStatus = (short) (mStatus & ~BleLedCmd.AUTO_ON | BleLedCmd.AUTO_ON & iAutoOn);
	}


	public short getAutoOn(){
		return (short) (mStatus & BleLedCmd.AUTO_ON);
	}

	/**
	 * Decodes bits 9-10: 0x0200 Far with BLACK, 0x0400 Mid with BLUE, 0x0600 Near with GREEN, and
	 * 0 falls to the default, an empty label with RED.
	 */
	private void setProximity(short status){
		short iProximity = (short) (status & BleLedCmd.Proximity);
		switch(iProximity){
			case BleLedCmd.DEV_PROXI_FAR:
				mDistance = FAR;
				mDistColor = FAR_COLOR;
				break;
			case BleLedCmd.DEV_PROXI_MID:
				mDistance = MID;
				mDistColor = MID_COLOR;
				break;
			case BleLedCmd.DEV_PROXI_NEAR:
				mDistance = NEAR;
				mDistColor = NEAR_COLOR;
				break;
			default:
				mDistance = NON;
				mDistColor = NON_COLOR;
				break;
		}
	}

	public String getProximity(){
		return mDistance;
	}

	public String getProximityColor(){
		return mDistColor;
	}

	public void setDimmer(byte bDimmer) {
		// Keeps only the low nibble of bDimmer, in bits 4-7; e.g. 0x0A becomes 0x00A0 and
		// getDimmer returns "10" in decimal. A negative byte sign-extends, but the mask drops the
		// high bits.
		short iDimmer = bDimmer;
		iDimmer <<= 4;
		mStatus = (short) (mStatus & ~BleLedCmd.DIMMER_MASK | BleLedCmd.DIMMER_MASK & iDimmer);
	}
	public String getDimmer(){
		return String.valueOf((mStatus & BleLedCmd.DIMMER_MASK) >> 4);
	}


	private String reMakeUrl(){
		// Eight fields after DEFAULT_URL: address, name, map color, LED bit (0 or 1), auto-on bit
		// (0 or 256), distance, distance color and dimmer.
		return DEFAULT_URL + mOwnAddr +";"+mDeviceName+";"+ getLedColor() + ";" + getLedOn() + ";" +
				getAutoOn() + ";" + getProximity() +";" + getProximityColor() +
		";" + getDimmer();
	}


	public void setPhoneIcon(){
		// Sets a fixed phone URL with no parameters; any later setter that rebuilds mUrl replaces
		// it.
		mIcon = ICON_FOLDER +PHONE_IMAGE;
		mUrl = PHONE_URL;
		mDistance = " ";
	}

	public String getUrl(){
		return mUrl;
	}

}
