/*
 * Stores each recorded action as a line "optype,opdesc,time" appended to a file in the app's
 * private files directory; init must run first because every method uses the stored Context.
 * getStatisticsDataList parses the file into operation-record builders and remembers how many
 * bytes it consumed. DeleteData then removes just those bytes and writes back any lines appended
 * since. WriteData, DeleteData and getStatisticsDataList are synchronized on the class, so a write
 * can't interleave with a read or a trim.
 */
package com.brisato.stat.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class StatFileTools {
	private static final String StatisticsDataFilename = "StatisticsDataFile.properties";
	public static Context mContext;
	/** Bytes of the data file that the last getStatisticsDataList read. */
	private static long readLength;
	public static void init(Context context){
		mContext = context;
	}
	/**
	 * 写用户行为
	 * @param optype
	 * @param opdesc
	 */
	public static synchronized void  WriteData(int optype,String opdesc){
		// A comma inside opdesc shifts the fields, and the parser then skips the line unless the
		// third field happens to be a number.
		String writestr = optype+","+opdesc+","+System.currentTimeMillis();


		writeFile(mContext,StatisticsDataFilename,writestr+"\n");
		StatLog.e(writestr);
	}
	/**
	 * 删除用户行为：只删除上次读取的记录，读取之后写入的记录保留在文件中
	 * @return
	 */
	public static synchronized boolean DeleteData(){
		boolean ret = false;
		String DeleteFile = mContext.getFilesDir() + "/"+StatisticsDataFilename;
		// Stays empty when the file can't be read, so nothing is written back.
		byte[] rest = new byte[0];
		try {
			RandomAccessFile raf = new RandomAccessFile(DeleteFile, "r");
			// Keeps the bytes appended after the last read; e.g. a 120-byte file read up to 80
			// keeps 40, and Math.max gives zero if the file is now shorter.
			rest = new byte[(int) Math.max(0, raf.length() - readLength)];
			raf.seek(readLength);
			raf.readFully(rest);
			raf.close();
		} catch (Exception e) {
		}
		ret = deleteFile(DeleteFile);
		if(ret){
			StatLog.e("DeleteData=true");
		}
		if (rest.length > 0) {
			writeFile(mContext, StatisticsDataFilename, new String(rest));
		}
		return ret;
	}

	/**
	 * 读取用户行为数据文件，并转成列表
	 *
	 * @return 文件不存在时，或文件内容不可用时，返回null对象
	 */
	public static synchronized List<StatData.LogInfo.OperationRecord.Builder> getStatisticsDataList(){
		String str = mContext.getFilesDir() + "/"+StatisticsDataFilename;
		BufferedReader br = null;
		List<StatData.LogInfo.OperationRecord.Builder> datalist = null;
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(str),"UTF-8");
			br = new BufferedReader(reader);

		} catch (Exception e) {
		}
		if (null == br) {
			return null;
		}
		try {
			// 将读取的数据转成列表
			String strLine = null;
			 datalist = new ArrayList<StatData.LogInfo.OperationRecord.Builder>();
			readLength = 0;
			// Each line needs at least three comma fields and numeric first and third fields.
			// A line that does not parse is skipped and the other lines are kept.
			while ((strLine = br.readLine()) != null) {
				// Counted in UTF-8 bytes plus the newline that readLine strips, and before
				// parsing, so skipped lines are trimmed too; e.g. "1,a,5" adds 6.
				readLength += (strLine + "\n").getBytes("UTF-8").length;
				StatData.LogInfo.OperationRecord.Builder Operationbuilder = StatData.LogInfo.OperationRecord.newBuilder();
				String[] dataarr = strLine.split(",");

				try {
					for (int i=0;i<dataarr.length;i++){
						Operationbuilder.setOptype(Integer.valueOf(dataarr[0]));
						Operationbuilder.setOpdesc(dataarr[1]);
						Operationbuilder.setOptime(Long.valueOf(dataarr[2]));
					}
				} catch (Exception e) {
					continue;
				}
				datalist.add(Operationbuilder);
			}
			reader.close();
			br.close();


		} catch (Exception e) {
			datalist = null;
		}

		return datalist;
	}
	public static void writeFile(Context context,String fileName, String writestr) {
		try {
			// MODE_APPEND keeps earlier records until DeleteData removes them.
			FileOutputStream fout = context.openFileOutput(fileName,
					Context.MODE_APPEND);

			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// False when the path is missing or is a directory, as on a first upload before any record
		// was written.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}

		return false;
	}
}
