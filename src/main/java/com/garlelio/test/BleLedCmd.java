/*
 * Encodes outgoing command frames for LED nodes, decodes incoming frames into node objects and
 * logs byte dumps. MakeCommand picks the layout by header byte: a 14-byte addressed control frame,
 * a 21-byte data-chunk frame whose content and progress come from static fields of
 * BleCom_SendRecData, or a 2-byte frame. analizeNodeData reads the header and fills a
 * BleLedDeviceNode with addresses, status, name or RGB color, also storing the color in color.map
 * by own address and in the field RGB. The status masks here also drive BleCom_BleLedDeviceNode.
 * BleLogger appends dumps to RecvData and, for 0x50 data frames, to the accumulated send or
 * receive text.
 */
package com.garlelio.test;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class BleLedCmd {
	public static String DisplayAllSendData = "";
	public static String DisplayAllRecvData = "";
	public static ArrayList<String> RecvData = new ArrayList<String>();
	private static final String TAG =
			BleLedCmd.class.getSimpleName();
    public static final short ADV_PKT_STATUS_OFFSET = 11 + 16;
    public static final byte ADV_PKT_CTRL           = 64;
    public static final byte ADV_PKT_PARENT         = (byte) Integer.parseInt("80",  16);
	public static final byte Svr2Node1      = (byte )Integer.parseInt("80",  16);
	public static final byte Svr2Node5      = (byte )Integer.parseInt("70",  16);
	public static final byte Svr2Node2      = (byte )Integer.parseInt("81",  16);
	public static final byte Svr2Node3      = (byte )Integer.parseInt("88",  16);

	public static final byte Svr2Node6      = (byte )Integer.parseInt("50",  16);	//put data

	/**
	 * Written to byte 8 of the control frame.
	 */
	public static final byte TargetSingle   = 0;
	public static final byte TargetAll      = 1;

	/**
	 * Status word layout: bit 0 on/off, bits 1-3 color code, bits 4-7 dimmer, bit 8 auto-on, bits
	 * 9-10 proximity, bit 11 phone.
	 */
	public static final short LED_OFF       = 0x0000;
	public static final short LED_ON        = 0x0001;
	public static final short COLOR_WHITE1  = 0x0000;
	public static final short COLOR_RED     = 0x0002;
	public static final short COLOR_GREEN   = 0x0004;
	public static final short COLOR_YELLOW  = 0x0006;
	public static final short COLOR_BLUE    = 0x0008;
	public static final short COLOR_MAGENTA = 0x000a;
	public static final short COLOR_CYAN    = 0x000c;
	public static final short COLOR_WHITE2  = 0x000e;
	public static final short COLOR_ALL    = 0x000e;
	/**
	 * ANDing with this clears color bits 1-3 and keeps every other bit.
	 */
	public static final short COLOR_MASK    = (short) 0xfff1;
	public static final short AUTO_OFF      = 0x0000;
    public static final short AUTO_ON       = 0x0100;
	public static final short DIMMER_MASK = 0x00f0;
	public static final short PHONE_CONNECT = 0x0800;
	public static final short PHONE_DISCONNECT = 0x0800;

	/**
	 * Static buffers reused by MakeCommand, so every control frame returned is this same array and
	 * a later call overwrites an earlier result; byte 1 is never written and stays zero.
	 */
	private static final byte SvrToNode1[] = new byte[14];
	private static final byte SvrToNode2[] = new byte[2];
	public static final byte Node2Svr1 = 16;
	public static final byte Node2Svr2 = 24;
	public static final byte Node2Svr3 = 17;
	public static final byte Node2Svr4 = 18;

	/**
	 * Set by the last Node2Svr3 frame or long Node2Svr4 frame decoded on this instance, as six
	 * uppercase hex digits.
	 */
	public String RGB = "";

	/**
	 * Mask for bits 9-10; the DEV_PROXI_* values are compared with the masked status.
	 */
	public static final short Proximity      = 0x0600;
	public static final short DEV_PROXI_NON		= 0x0600;
	public static final short DEV_PROXI_FAR		= 0x0200;
	public static final short DEV_PROXI_MID      = 0x0400;
	public static final short DEV_PROXI_NEAR		= 0x0600;

	public static final String BLE_LOGGER = "BLE-CTRL ";



	public byte[] MakeCommand(byte bCmdHead,String sTargetBdAddr,byte bAll, short iStatus, String color){
        byte bRetCmd[] = {};
		if(bCmdHead == Svr2Node1){
			bRetCmd = SvrToNode1;
			// Addresses go into bytes 2-7 in reverse order; both 11:22:33:44:55:66 and
			// 112233445566 put 0x66 in byte 2 and 0x11 in byte 7, and the colon form is taken when
			// longer than 12 characters.
			if(sTargetBdAddr.length() > 12){
				String[] sAddr = sTargetBdAddr.split(":");
				//Convert HEX String to HEX integer
				for(int i=0;i< sAddr.length;i++){
					// Index 5 - i + 2 runs from 7 down to 2 as i goes from 0 to 5.
					bRetCmd[sAddr.length -1 - i + 2] = (byte) Integer.parseInt(sAddr[i], 16);
				}
			} else {
				for (int i = 0; i < sTargetBdAddr.length();i += 2) {
					// For a 12-digit address, (12 - i) / 2 - 1 + 2 maps pair i=0 to byte 7 and
					// i=10 to byte 2.
					bRetCmd[(sTargetBdAddr.length() - i) / 2 - 1 + 2] = (byte) Integer.parseInt(sTargetBdAddr.substring(i, i + 2), 16);
				}
			}

			bRetCmd[0] = bCmdHead;
			bRetCmd[8] = bAll;

			// Status is big-endian: e.g. 0x0105 puts 0x01 in byte 9 and 0x05 in byte 10.
			bRetCmd[9] = (byte) (iStatus >> 8);
			bRetCmd[10] = (byte) (iStatus);                               		//led on/off,lighting color,auto on/off
			// split the hex colour string into 2-character chunks
			String[] dt = color.split("(?<=\\G.{2})");
			// Bytes 12 and 13 take the colour's last four characters in two chunks, whether dt[1]
			// holds one chunk (JVM) or the rest of the string (Android).
			String[] dt1 = color.substring(2).split("(?<=\\G.{2})");
			// color needs at least six hex digits, e.g. FF8000 gives 0xFF, 0x80, 0x00; with fewer,
			// dt1 lacks a second chunk and the read throws.
			bRetCmd[11] = (byte)Integer.parseInt(dt[0], 16);
			bRetCmd[12] = (byte)Integer.parseInt(dt1[0], 16);
			bRetCmd[13] = (byte)Integer.parseInt(dt1[1], 16);
		}else if(bCmdHead == Svr2Node2){
			bRetCmd = SvrToNode2;

			bRetCmd[0] = bCmdHead;
			bRetCmd[1] = 0;
		}else if(bCmdHead == Svr2Node6){	//Send put data
			// Fresh frame: header plus up to 20 data bytes, left as zeros when no chunk is
			// pending.
			bRetCmd = new byte[21];
			bRetCmd[0] = bCmdHead;
			byte send_value[] = BleCom_SendRecData.send_data;
			// Copies only when a send is flagged and the remaining length from Send_ByteIndex fits
			// in 20 bytes, placing that index's byte at position 1; the flag and index are then
			// reset, so the next call carries no data until a send is flagged again.
			if(BleCom_SendRecData.Send_ByteFlag == 1){
				if(BleCom_SendRecData.senddata.length() - BleCom_SendRecData.Send_ByteIndex <= 20){
					for(int i = BleCom_SendRecData.Send_ByteIndex;i <send_value.length;i++){
						bRetCmd[i + 1 - BleCom_SendRecData.Send_ByteIndex] = send_value[i];
					}
					BleCom_SendRecData.Send_ByteFlag = 0;
					BleCom_SendRecData.Send_ByteIndex = 0;
				}
			}
		}else{
			// Any other header yields the shared two-byte frame: header, then zero.
			bRetCmd = SvrToNode2;

			bRetCmd[0] = bCmdHead;
			bRetCmd[1] = 0;
		}

		return bRetCmd;
	}



	public BleLedDeviceNode analizeNodeData(byte[] bBleRecvdata){
		// Null or empty input gives a blank node; a frame shorter than its case's minimum, or with
		// an unknown header, gives a node with only the header set.
		if(bBleRecvdata == null || bBleRecvdata.length == 0){
			return new BleLedDeviceNode();
		}
		byte bHead = bBleRecvdata[0];
		BleLedDeviceNode bleLedeDevNode = new BleLedDeviceNode();
		bleLedeDevNode.setCmd(bHead);

		switch(bHead){
			case Node2Svr1:
				if(bBleRecvdata.length < 14){
					break;
				}
				// Parent, own and root addresses sit at bytes 2-7, 8-13 and 14-19; copyOfRange
				// pads with zero bytes when the frame ends before byte 20.
				bleLedeDevNode.setParentBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,2,8)));
				bleLedeDevNode.setOwnBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,8,14)));
				bleLedeDevNode.setRootBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,14,20)));
				break;
			// Decoded the same way as Node2Svr1.
			case Node2Svr2:		//0x18
				if(bBleRecvdata.length < 14){
					break;
				}
				bleLedeDevNode.setParentBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,2,8)));
				bleLedeDevNode.setOwnBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,8,14)));
				bleLedeDevNode.setRootBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,14,20)));

				break;
			case Node2Svr3: {	//0x11
				if(bBleRecvdata.length < 13){
					break;
				}
				bleLedeDevNode.setOwnBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,2,8)));

				// Big-endian status from bytes 8-9; the low byte is masked because 0x81 would
				// otherwise sign-extend to 0xFFFFFF81 and set every high bit, so 0x06, 0x81 gives
				// 0x0681.
				short bStatus = (short)((bBleRecvdata[8] << 8) | (bBleRecvdata[9] & 0xff));

				bleLedeDevNode.setLedOn((short)(bStatus & BleLedCmd.LED_ON));

				// Bytes 10-12 become six uppercase hex digits, e.g. 0xFF, 0x80, 0x00 gives FF8000.
				RGB = String.format("%02X",
				bBleRecvdata[10])+String.format("%02X",
						bBleRecvdata[11])+String.format("%02X",
						bBleRecvdata[12]);
				color.map.put(bleLedeDevNode.getOwnBdAddr(), RGB);
				bleLedeDevNode.setLedColor(RGB);
				bleLedeDevNode.setAutoOn(bStatus);

				// The full status word is applied last, after the LED bit, color and auto-on
				// calls.
				bleLedeDevNode.setStatus(bStatus);
				break;
			}

			case Node2Svr4: {	//0x12
				if(bBleRecvdata.length < 10){
					break;
				}
				try {
					System.out.println("length = " + bBleRecvdata.length);
					// The name is bytes 10-18 as UTF-8; in shorter frames copyOfRange pads with
					// zero bytes, which decode to NUL characters.
					bleLedeDevNode.setDeviceName(new String(Arrays.copyOfRange(bBleRecvdata,10,19),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Log.d(TAG, e.toString());
					bleLedeDevNode.setDeviceName("???");
				}
				bleLedeDevNode.setOwnBdAddr(byteToStr_BdAddr(
						Arrays.copyOfRange(bBleRecvdata,2,8)));

				// Same status decoding as Node2Svr3, but here setLedColor gets the status word, so
				// the color code in bits 1-3 is used.
				short bStatus = (short)((bBleRecvdata[8] << 8) | (bBleRecvdata[9] & 0xff));
				bleLedeDevNode.setLedOn((short)(bStatus & BleLedCmd.LED_ON));
				bleLedeDevNode.setLedColor(bStatus);
				bleLedeDevNode.setAutoOn(bStatus);
				// RGB needs index 22, so the frame must have at least 23 bytes.
				// longer packets also carry the RGB colour
				if(bBleRecvdata.length > 22){
					RGB = String.format("%02X",
					bBleRecvdata[20])+String.format("%02X",
							bBleRecvdata[21])+String.format("%02X",
							bBleRecvdata[22]);
					color.map.put(bleLedeDevNode.getOwnBdAddr(), RGB);
				}
				bleLedeDevNode.setStatus(bStatus);
				break;
			}
		}

		return bleLedeDevNode;
	}


	/**
	 * Reverses byte order into lowercase hex with no separators; toHexString of a negative byte
	 * gives eight digits such as ffffff80, so only the last two are kept, and single digits get a
	 * leading zero. E.g. 66 55 44 33 22 11 becomes 112233445566.
	 */
	private String byteToStr_BdAddr(byte[] bSrcBdAddr){
		StringBuffer sbDestBdAddr = new StringBuffer();
		for(int index = bSrcBdAddr.length; index > 0; index--){
			String sHex = Integer.toHexString(bSrcBdAddr[index-1]);
			if(sHex.length() < 2){
				sHex = "0" + sHex;
			}
			sbDestBdAddr.append(sHex.substring(sHex.length()-2, sHex.length()));
		}
		return sbDestBdAddr.toString();
	}


	public static void BleLogger(String sTag,byte[] arrayByte){

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Data=");
		for(int ii = 0;ii < arrayByte.length;ii++){
			stringBuilder.append(String.format("[%02X]",
					arrayByte[ii])
			);
		}
		Log.d(BLE_LOGGER + sTag , stringBuilder.toString());
		// Every dump is added, whatever the tag.
		RecvData.add(stringBuilder.toString());

		try{
			// Data= appears only at the start, so this matches frames whose first byte is 0x50,
			// the Svr2Node6 header; that byte decodes as one character, which substring(1) drops.
			if (stringBuilder.toString().contains("Data=[50]")) {
				String tempData = new String(arrayByte, "UTF-8");
				// Only the exact tags Recv and Send update the accumulated text; each posted
				// Runnable sets the whole string, not just the new line.
				if (sTag.equals("Recv")) {
					DisplayAllRecvData += tempData.substring(1, tempData.length()) + "\n";
					BleCom_SendRecData.DisplayRecv.post(new Runnable() {
						@Override
						public void run() {
							BleCom_SendRecData.DisplayRecv.setText(BleLedCmd.DisplayAllRecvData);
						}
					});
				}
				if (sTag.equals("Send")) {
					DisplayAllSendData += tempData.substring(1, tempData.length()) + "\n";
					BleCom_SendRecData.DisplaySend.post(new Runnable() {
						@Override
						public void run() {
							BleCom_SendRecData.DisplaySend.setText(BleLedCmd.DisplayAllSendData);
						}
					});
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}


	/**
	 * E.g. byte 0x12, short 0x0681 and text name give Data=[12][0681]"name; nothing is added to
	 * RecvData.
	 */
	public static void BleLogger(String sTag,byte byteData,short shortData,String stringData){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("Data=");
		stringBuilder.append(String.format("[%02X][%04X]\"",
				byteData,
				shortData)
		);
		stringBuilder.append(stringData);

		Log.d(BLE_LOGGER+sTag , stringBuilder.toString());
	}

	public static void BleLogger(String sTag,String sData){
		Log.d(BLE_LOGGER+sTag , sData);
	}

}
