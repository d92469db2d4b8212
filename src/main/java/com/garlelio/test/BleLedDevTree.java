/*
 * Keeps every reported mesh device in a map keyed by its own address and turns that flat map into
 * one nested tree for display. set takes a node decoded from an advertisement and, according to
 * its command, adds it, refreshes the stored node's links, status or name, or removes an entry.
 * Every path through set ends in checkPhoneConnected, which adds or drops a phone node under that
 * device. sort finds the node whose own and root addresses match, attaches children to parents
 * recursively, serializes the tree with Gson and then clears the child lists.
 */
package com.garlelio.test;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Iterator;

public class BleLedDevTree {
    
    private static final String TAG = BleLedDevTree.class.getSimpleName();
	
	/**
	 * Keyed by own address; phone nodes use the device address plus "0" as key, e.g. "A1" gives
	 * "A10".
	 */
	private HashMap<String, BleLedDeviceNode> aNodes;
    
    public BleLedDevTree() {
         aNodes = new HashMap<String, BleLedDeviceNode>();
    }
    
    public void set(final BleLedDeviceNode srcBleLedDeviceNode) {
    	
    	BleLedCmd.BleLogger("Tree-Set", srcBleLedDeviceNode.getCmd(), srcBleLedDeviceNode.getStatus(), srcBleLedDeviceNode.getOwnBdAddr());
    	BleLedCmd.BleLogger("Tree-Set", "start aNodes.size="+aNodes.size());
		// A known address takes the update path. Node2Svr2 always goes to the else branch below,
		// whatever the map holds. Other commands for a known address change nothing but the phone
		// node.
		if(aNodes.containsKey(srcBleLedDeviceNode.getOwnBdAddr()) && srcBleLedDeviceNode.getCmd()!= BleLedCmd.Node2Svr2){
			// 登録済の場合
			
			if(srcBleLedDeviceNode.getCmd() == BleLedCmd.Node2Svr1){
				// 登録されている子情報を再設定する
				final BleLedDeviceNode bleLedDevWork = aNodes.get(srcBleLedDeviceNode.getOwnBdAddr());
                // The key can be present with a null value, in which case the incoming node is
                // stored. Otherwise only parent and root change, and the stored status and name
                // are kept.
                if(bleLedDevWork!=null){
                    bleLedDevWork.setParentBdAddr(srcBleLedDeviceNode.getParentBdAddr());
                    bleLedDevWork.setRootBdAddr(srcBleLedDeviceNode.getRootBdAddr());
                    aNodes.put(srcBleLedDeviceNode.getOwnBdAddr(), bleLedDevWork);
                    checkPhoneConnected(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode.getStatus());
                }else{
                    aNodes.put(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode);
                    checkPhoneConnected(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode.getStatus());
                }
			} else if(srcBleLedDeviceNode.getCmd() == BleLedCmd.Node2Svr2){
				// 対象の子情報を削除する
				aNodes.remove(srcBleLedDeviceNode.getParentBdAddr());
				checkPhoneConnected(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode.getStatus());
			} else if(srcBleLedDeviceNode.getCmd() == BleLedCmd.Node2Svr3){
                // 対象の状態を更新する
                final BleLedDeviceNode bleLedDevWork = aNodes.get(srcBleLedDeviceNode.getOwnBdAddr());
                // setStatus also recomputes the stored node's icon, proximity and URL.
                bleLedDevWork.setStatus(srcBleLedDeviceNode.getStatus());
                aNodes.put(srcBleLedDeviceNode.getOwnBdAddr(), bleLedDevWork);
				checkPhoneConnected(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode.getStatus());
			} else if(srcBleLedDeviceNode.getCmd() == BleLedCmd.Node2Svr4){
                // 対象のデバイス名を更新する
                final BleLedDeviceNode bleLedDevWork = aNodes.get(srcBleLedDeviceNode.getOwnBdAddr());
                bleLedDevWork.setStatus(srcBleLedDeviceNode.getStatus());
                bleLedDevWork.setDeviceName(srcBleLedDeviceNode.getDeviceName());
                aNodes.put(srcBleLedDeviceNode.getOwnBdAddr(), bleLedDevWork);
				checkPhoneConnected(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode.getStatus());
			}
			
		} else {
			// 新しい
	    	if(srcBleLedDeviceNode.getCmd() != BleLedCmd.Node2Svr2){
	    		aNodes.put(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode);
				checkPhoneConnected(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode.getStatus());
	    	} else {
				// Node2Svr2 removes the entry keyed by the sender's parent address, not by its own
				// address.
				aNodes.remove(srcBleLedDeviceNode.getParentBdAddr());
				checkPhoneConnected(srcBleLedDeviceNode.getOwnBdAddr(), srcBleLedDeviceNode.getStatus());
			}
		}
    	BleLedCmd.BleLogger("Tree-Set", "end aNodes.size="+aNodes.size());
	}
    
    private BleLedDeviceNode findRoot(){
    	
    	//Rootの検索
    	Iterator<String> it = aNodes.keySet().iterator();
    	String sKey = "";
    	while(it.hasNext()){
    		try{
    			sKey = it.next();
    			// A null address throws here, and the catch logs it and moves on. If several nodes
    			// match, HashMap iteration order decides which one is returned.
    			if(aNodes.get(sKey).getOwnBdAddr().compareTo(aNodes.get(sKey).getRootBdAddr()) == 0){
    				// 自分のMACアドレスとルートのMACアドレスが一致したので、Rootノード.
    				return aNodes.get(sKey);
    			}
    		} catch(NullPointerException e) {
            	Log.d(TAG, e.toString());
            }
    	}
		return null;
    }
    
    private void findChild(BleLedDeviceNode pLedDeviceNode){
    	
    	//子供の検索
    	Iterator<String> it = aNodes.keySet().iterator();
    	String sKey = "";
    	while(it.hasNext()){
    		
    		sKey = it.next();
    		try{
    			// Works depth-first: each node whose parent is pLedDeviceNode is attached, then
    			// searched for its own children. The parent links must not form a cycle, or the
    			// recursion never ends.
    			if(aNodes.get(sKey).getParentBdAddr().compareTo(pLedDeviceNode.getOwnBdAddr()) == 0){
    				// 親のアドレスが一致したので、自分の子ノード.
    				
    				pLedDeviceNode.setChiledNode(aNodes.get(sKey));
    				findChild(aNodes.get(sKey));
    			}
    		} catch(NullPointerException e) {
            	Log.d(TAG, e.toString());
            }
    	}
    }
    private void clearChild(){
    	Iterator<String> it = aNodes.keySet().iterator();
    	String sKey = "";
    	while(it.hasNext()){
    		
    		sKey = it.next();
    		// This is needed because setChiledNode appends; without it, a second sort would list
    		// every child twice.
    		aNodes.get(sKey).clearChiledNode();
    	}
    }
    public String sort(){
    	
		BleLedDeviceNode oRoot = findRoot();

		String sgson = "";
		if(oRoot != null){
			findChild(oRoot);
			
			// Gson skips only static and transient fields by default, so mStatus and mCmdMode are
			// written alongside the renamed fields.
			Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
			sgson = gson.toJson(oRoot);
			
			//次回ソートの為にChild Listをクリアする
			clearChild();
		}
		// Returns an empty string when no node is its own root.
		return sgson;
    }
    
    /**
     * 対象BLEデバイスの詳細を取得
     * 
     * @param sTargetBdAddr BDAddr
     * @return BleLedDeviceNode BLEデバイス情報
     */
    public BleLedDeviceNode getDeviceStatus(final String sTargetBdAddr){
    	
    	return aNodes.get(sTargetBdAddr);
    }
    
    /*
     * スマートフォン同期ノードの設定
     */
    private void checkPhoneConnected(String srcOwnBdAddr, short iStatus){
    	
    	//接続状態の確認
    	
    	final String sPhoneBdAddrKey = srcOwnBdAddr + "0";
    	// A new phone node replaces any earlier one. Its parent is the device, so findChild shows
    	// it as that device's child.
    	if((iStatus & BleLedCmd.PHONE_CONNECT) == BleLedCmd.PHONE_CONNECT){
            // ステータスのビット0x800が立っている場合、表示ノードの生成
            BleLedDeviceNode phoneNode = new BleLedDeviceNode("Phone", sPhoneBdAddrKey, srcOwnBdAddr, "");
            phoneNode.setPhoneIcon();
            aNodes.put(sPhoneBdAddrKey, phoneNode);
            
    	} else {
    		// ビットが立っていない場合はノードを削除する.
    		if(aNodes.containsKey(sPhoneBdAddrKey)){
    			aNodes.remove(sPhoneBdAddrKey);
    		}
    	}
    }
    
    public BleLedDeviceNode getNodeData(String sDevBdAddr){
    	
    	return aNodes.get(sDevBdAddr);
        
    }
    
    /**
     * ノード情報のクリア
     */
    public void clearNodeTree(){
        
        // Only the tree map is emptied; colours recorded in color.map stay.
        this.aNodes.clear();
    }
}
