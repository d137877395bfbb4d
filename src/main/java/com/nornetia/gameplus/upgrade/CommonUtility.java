/*
 * Static helpers for the upgrade module. They compute MD5 hex digests of files and strings, start
 * the system installer for a downloaded package, classify connectivity, and find external storage
 * and its free space. They also judge a partial download against its expected size and build a
 * device id. fileMD5 and stringMD5 both format through byteArrayToHex. getDeviceId caches its two
 * parts in public static fields so repeat calls skip the system lookups.
 */
package com.nornetia.gameplus.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class CommonUtility {
	public static String strImei = null;
	public static String strAndroidID = null;
	
	private static Logger myLog = null;
	
	/**
	 * Returns 32 lowercase hex characters, or null when no MD5 provider exists. An IOException
	 * while opening or reading propagates after the streams are closed.
	 */
	public static String fileMD5(String inputFile) throws IOException {
		// 缓冲区大小（这个可以抽出一个参数）256k
		int bufferSize = 1024*256;
		// 字节输入流对象
		FileInputStream fileInputStream = null;
		// 摘要输入流对象
		DigestInputStream digestInputStream = null;
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// 使用DigestInputStream
			fileInputStream = new FileInputStream(inputFile);
			// Every read passes its bytes through the digest, so reading until read returns -1
			// hashes the whole file. The buffer contents themselves are discarded; an empty file
			// yields the digest of no bytes.
			digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
			// read的过程中更新摘要
			byte[] buffer = new byte[bufferSize];
			while(digestInputStream.read(buffer) > 0);
			// 完成摘要计算
			messageDigest= digestInputStream.getMessageDigest();
			// 产生16字节的摘要
			byte[] resultByteArray = messageDigest.digest();
			String hexMD5 = byteArrayToHex(resultByteArray);
			getLogger().debug("fileMD5 Gen OK:[" + hexMD5 + "]");
			return hexMD5;
		}
		catch(NoSuchAlgorithmException e)
		{
			getLogger().error("fileMD5 Gen Fail:[No Such Algorithm Exception:" + e.getMessage() + "]");
			return null;
		} finally 
		{
			// Closing the digest stream also closes the wrapped file stream; the second close is a
			// no-op on an already closed FileInputStream.
			if (digestInputStream != null) {
				digestInputStream.close();
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
	}  
	
	/**
	 * getBytes() uses the platform default charset, so the same text hashes differently where that
	 * charset differs. A null input throws NullPointerException.
	 */
	public static String stringMD5(String input) {
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// 填入要计算摘要的内容
		    byte[] inputByteArray = input.getBytes();
			// inputByteArray是输入字符串转换得到的字节数组 
			messageDigest.update(inputByteArray); 
			// 转换并返回结果，也是字节数组，包含16个元素 
			byte[] resultByteArray = messageDigest.digest();
	        return byteArrayToHex(resultByteArray);
		}
		catch(NoSuchAlgorithmException e)
		{
			getLogger().error("stringMD5 Gen Fail:[No Such Algorithm Exception:" + e.getMessage() + "]");
			return null;
		}
	}

	// 把字节数组转成16进制字串
	public static String byteArrayToHex(byte[] byteArray) {
        // Masking with 0xFF stops sign extension. Byte -1 becomes 255 → "ff", and byte 0x0A
        // becomes 10 → "a" → padded "0a". A 16-byte digest gives 32 characters and an empty array
        // gives "".
        String hexString = "";
        String strTmp = "";
        for (int n = 0; n < byteArray.length; n++) {
        	// 每个字节转换为两位16进制字符
        	strTmp = Integer.toHexString(byteArray[n] & 0xFF);
        	if (strTmp.length() == 1)
        	{
        		hexString = hexString + "0" + strTmp;
        	}
        	else
        	{
        		hexString = hexString + strTmp;
        	}
        }
        return hexString;
    }
	
	/**
	 * Returns true once the install activity is started, not once the package is installed. A
	 * missing, empty or non-regular file returns false without starting anything.
	 */
	public static boolean install(Context context, String filePath) {
		boolean bResult = false;
		// 起动安装之前的最后一次文件检验
		// 1:文件存在，2:文件完整
		File file = new File(filePath);
		if (file == null || file.length() <= 0 || !file.exists()
				|| !file.isFile()) {
			getLogger().error("install Fail:[File Error]");
			bResult = false;
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
			// Required when the context is not an Activity; without it startActivity throws from
			// an application context.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			getLogger().debug("install OK:[Start Intent package_install]");
			bResult = true;
		}
		return bResult;
	}
	
	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	// 返回值：0 无网络，1 wifi，2 移动网络
	public static int isNetworkAvailable(Context context)
	{
		  //获取手机所有连接管理对象（包括wifi,net等连接的管理）
        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);        
        //获取wifi连接网络 的管理对象
        NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //获取移动数据连接的信息
        NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);       
        // Wifi takes priority over mobile when both are connected. A null NetworkInfo is treated
        // as not connected, so every path ends in 0, 1 or 2.
        int nResult = 0;
        if(mWifi != null)
        {
            if(mMobile != null)
            {
                if(mWifi.isConnected())
                {
                	nResult = 1;
                }else
                {
                    if(mMobile.isConnected())
                    {
                    	nResult = 2;
                    }else
                    {
                    	nResult = 0;
                    }
                }
            }else
            {
            	if(mWifi.isConnected())
                {
            		nResult = 1;
                }else
                {
                	nResult = 0;
                }
            }           
        }else
        {           
            if(mMobile != null)
            {
            	if(mMobile.isConnected())
                {
                	nResult = 2;
                }else
                {
                	nResult = 0;
                }
            }else
            {
            	nResult = 0;
            }
        }
        
        return nResult;
	}
	
	public static String getStoreageDir() {
		String strPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// The path ends with a separator, so callers can append a file name directly.
		strPath = strPath + File.separator + SdgUpgradeConst.STORAGE_DIRECTORY
				+ File.separator;
		return strPath;
	}
	
	/**
	 * Free space in bytes is free blocks × block size, e.g. 1000 × 4096 = 4,096,000. It returns 0
	 * when storage is not mounted. The multiply is done in long so large cards do not overflow
	 * int.
	 */
	public static long getSDCardInfo() {
		String sdcard = Environment.getExternalStorageState();
		long freeBlock = 0;
		long sdBlockSize = 0;
		long availableSize = 0;
		if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
			File fPath = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(fPath.getPath());
			sdBlockSize = statFs.getBlockSize();
			freeBlock = statFs.getFreeBlocks();
			availableSize = freeBlock * sdBlockSize;
		}
		return availableSize;
	}

	/**
	 * With fileSize 1000, a length of 0 returns 0, 400 returns 1 to resume, and 1000 returns 2 to
	 * verify. 1200 deletes the file and returns 0. A missing path or a directory counts as length
	 * 0.
	 */
	public static int checkFileExits(String strFilePath, long fileSize) {
		int nResult = 0;
		// 返回值定义～～～ 0：文件不存在或文件出错 1：文件存在，但未下载完成，可以断点续传
		// 2：文件大小完全一致，需要进行md5校验
		File checkFile = new File(strFilePath);
		long fileLen = 0;
		if (checkFile.isFile() && checkFile.exists()) {
			fileLen = checkFile.length();
		}

		// 文件判断逻辑
		if (fileLen == 0) {
			getLogger().debug("checkFileExits,FileLen[ 0 ],Return 0");
			nResult = 0;
		} else if (fileLen > 0 && fileLen < fileSize) {
			getLogger().debug("checkFileExits,FileLen[" + fileLen + "],Return 1");
			nResult = 1;
		} else if (fileLen == fileSize) {
			getLogger().debug("checkFileExits,FileLen[" + fileLen + "],Return 2");
			nResult = 2;
		} else {
			// A file longer than expected cannot be resumed, so it is removed. The result is 0
			// whether or not the delete succeeds.
			boolean bDel = checkFile.delete();
			if (bDel) {
				getLogger().debug(
						"checkFileExits,FileLen[" + fileLen
								+ "],Del OK,Return 0");
			} else {
				getLogger().debug(
						"checkFileExits,FileLen[" + fileLen
								+ "],Del Fail,Return 0");
			}
			nResult = 0;
		}

		return nResult;
	}
	
	// 获取设备唯一标示
	public static String getDeviceId(Context act) {	
		// The id has the form imei-androidid. Either part may be empty after a lookup failure, and
		// a null lookup result appears as null in the string.
		String id = getImei(act) + "-" + getAndroidId(act);
		getLogger().debug("CommonUtility getDeviceId:[" + id + "]");
		return id;
	}
	
	/**
	 * A failed lookup is cached as "" and not retried. A null result from getDeviceId leaves the
	 * cache null, so that lookup runs again next call.
	 */
	private static String getImei(Context act) {
		if(strImei != null)
		{
			return strImei;
		}
		
		try 
		{
			strImei = ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
		} catch (Exception e) {
			getLogger().error("CommonUtility getDeviceId Exception:[" + e.getMessage() + "]");
			strImei = "";
		}
		return strImei;
	}
	
	private static String getAndroidId(Context act) {
		if(strAndroidID != null)
		{
			return strAndroidID;
		}
		
		try 
		{
			// Concatenating with "" turns a null result into the text null, which is then cached.
			strAndroidID = "" + Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			getLogger().error("CommonUtility getDeviceId Exception:[" + e.getMessage() + "]");
			strAndroidID = "";
		}
		return strAndroidID;
	}
	
	private static Logger getLogger()
	{
		if(myLog == null)
		{
			myLog = Logger.getLogger(CommonUtility.class);
		}
		
		return myLog;
	}
}
