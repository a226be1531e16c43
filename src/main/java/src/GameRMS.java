/*
 * Wraps one MIDP record store named at construction: openRMS must run first to open or create it,
 * then records are added, replaced or read by id, and closeRMS releases it. Each method catches
 * every exception, prints it and carries on, so read failures show only as a return of 0 or null.
 */
package src;

import javax.microedition.rms.RecordStore;

/**
 * 游戏数据保存到系统RMS中
 */
public class GameRMS {
	/**
	 * Stays null until openRMS succeeds; calls made before then throw inside their try blocks and
	 * are caught.
	 */
	private RecordStore recordStore;
	private String storeName;

	public GameRMS(String name) {
		storeName = name;
	}

	public int getNumRMS() {
		int num = 0;
		try {
			//记录集合类 ，类成员方法，返回记录数
			num = recordStore.getNumRecords();
		} catch (Exception err) {
			System.out.println("totalNumRMS ERROR");
			err.printStackTrace();
		}
		return num;
	}

	//添加到系统RMS 参数为字节 记录集合添加方法
	public void addRMS(byte[] data) {
		try {
			recordStore.addRecord(data, 0, data.length);
		} catch (Exception err) {
			System.out.println("addRMS ERROR");
			err.printStackTrace();
		}
	}

	//记录集合中把当前的记录替代成当前的数据
	public void setRMS(int recordId, byte[] data) {
		try {
			recordStore.setRecord(recordId, data, 0, data.length);
		} catch (Exception err) {
			System.out.println("setRMS ERROR");
			err.printStackTrace();
		}
	}

	//读取记录 执行记录集合类类成员方法
	public byte[] readRMS(int recordId) {
		byte[] data = null;
		try {
			// RMS record ids start at 1; an unknown id throws, is caught, and null is returned.
			data = recordStore.getRecord(recordId);
		} catch (Exception err) {
			System.out.println("readRMS ERROR");
			err.printStackTrace();
		}
		return data;
	}

	// 打开记录集合，执行RecordStore类的成员方法openRecordStore
	public void openRMS() {
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (Exception err) {
			System.out.println("addRMS ERROR");
			err.printStackTrace();
		}
	}

	//记录集合关闭方法  RecordStore类成员方法
	public void closeRMS() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception err) {
			System.out.println("addRMS ERROR");
			err.printStackTrace();
		}
	}


}
