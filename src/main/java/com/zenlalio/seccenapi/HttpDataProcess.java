/*
 * Packs text for HTTP sending and unpacks replies. sendDataPro encodes UTF-8, gzips,
 * Base64-encodes and appends an 8-byte CRC32 trailer, and recvDataPro reverses these steps after
 * checking the trailer. Exceptions are printed and turned into null, but a CRC mismatch yields the
 * bytes of CRCERROE instead. MapToJson separately builds a flat JSON object whose values are all
 * strings. No state is kept between calls.
 */
package com.zenlalio.seccenapi;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

//应用于Http发送数据处理
//发送数据：压缩-->Base64-->添加CRC校验
//接收数据：CRC校验-->Base64-->解压

public class HttpDataProcess {	
	/**
	 * recvDataPro returns these bytes on a failed trailer check, so callers can compare its result
	 * against this text.
	 */
	public static  String CRCERROE="RECVLOSS";
	public HttpDataProcess(){	}
	
	
   /*发送数据处理*/
	public static  byte[] sendDataPro(String info){
		byte[] bResult = null;
        try {

		  	byte[] bData=info.getBytes("utf-8");
		  	bData=GzipCompress(bData);
		  	String sData=Base64Encode(bData);
			// The CRC covers the Base64 text bytes, not the raw or compressed data, so the
			// receiver must check exactly these bytes.
			bResult = AddCrcToPacket(sData.getBytes());			
		} catch (Exception e) {
			e.printStackTrace();
			bResult = null;	
			}
		
		return bResult;		
	}
	
	 /*接收数据处理*/
	public static byte[] recvDataPro(byte[] bInfo){ //校验失败，返回CRCERROE
		byte[] bData = null;
		//CRC校验
		if(checkCrc(bInfo) == false){
			bData = CRCERROE.getBytes();	
		}
		else{
			//Base64Decoder
			byte[] bdeInfo =new byte[bInfo.length-8];
			System.arraycopy(bInfo, 0, bdeInfo, 0, bInfo.length-8);
			byte[] bdData=Base64Decoder(bdeInfo);
			bInfo=bdData;
			
			//Gzip解压
			bData=GzipUnCompress(bInfo);
			//返回结果					      
		}
		return bData;		
	}
	
	/*zip压缩*/	
	public static byte[] GzipCompress(byte[] info){	
		ByteArrayInputStream bis = new ByteArrayInputStream(info);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The buffer is as long as the whole input, so a single read usually copies all of it.
		byte[] szData =new byte[info.length];
		byte[] bInfo=null;
		int num=0;
		try {
			bos.flush();	
			GZIPOutputStream bisc = new GZIPOutputStream(bos);
			while(true){
				num=bis.read(szData, 0, szData.length);
				if(num==-1){break;}
				bisc.write(szData, 0, num);
			}
			bisc.flush();
			// finish writes the gzip trailer, and bos is read only after this.
			bisc.finish();
			bisc.close();
			bInfo=bos.toByteArray();
			bos.flush();
			bos.close();
			bis.close();
		} catch (Exception e) {	
			e.printStackTrace();
			try {
				bInfo=null;
			} catch (Exception e2) {
				e2.printStackTrace();
				}
			} 
		return bInfo;		
	}
	
	/*zip解压*/
	public static byte[] GzipUnCompress(byte[] info){
		ByteArrayInputStream bis = new ByteArrayInputStream(info);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The buffer is only as long as the compressed input, but the loop keeps reading until -1,
		// so larger output is still fully collected.
		byte[] szData =new byte[info.length];
		byte[] bInfo=null;
		int num=0;

		try {
			bos.flush();
			GZIPInputStream uncmpis = new GZIPInputStream(bis);
			while(true){
				num=uncmpis.read(szData, 0, szData.length);			
			if (num < 0)break;
			bos.write(szData, 0, num);
			}
			uncmpis.close();
			bInfo= bos.toByteArray();
			bos.flush();
			bos.close();
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();		
			try {
				bInfo= null;
				} catch (Exception e2) {
				e2.printStackTrace();
				}
		}		
		return bInfo;
	}
	
	/*Base64编码*/
	public static String Base64Encode(byte[] bData){
		String sResult = null;
		try {
			// DEFAULT wraps lines at 76 characters, and Base64Decoder also uses DEFAULT, which
			// accepts those line breaks.
			sResult=Base64.encodeToString(bData, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();		
			}		
		return sResult;		
	}
	
	/*Base64解码*/
	public static byte[] Base64Decoder(byte[] bData){
		byte[] bResult=null;
	try {
 	  String sData= new String(bData,"UTF-8");
	  bResult=Base64.decode(sData, Base64.DEFAULT) ;
	  } catch (Exception e) {
			e.printStackTrace();		
			}		
		return bResult;		
	}
		
	/*生成crc*/
	public static long getCrc(byte[] bData) {
		CRC32 checksum = new CRC32(); 
		checksum.reset();
		checksum.update(bData, 0, bData.length); 
		// The value is unsigned and fits in 32 bits, so the upper half of the 8-byte trailer value
		// is always zero.
		return checksum.getValue();
	} 
	
	public static boolean checkCrc(byte[] bInfo) {
		// A packet of exactly 8 bytes has an empty body, whose CRC32 is 0, so it passes only if
		// the trailer reads back as 0.
		if (bInfo == null || bInfo.length < 8) {
			return false;
		}
		byte[] bmInfo=new byte[bInfo.length-8];
		byte[] bCRC =new byte[8];
		System.arraycopy(bInfo, 0, bmInfo, 0, bInfo.length-8);
		System.arraycopy(bInfo, bInfo.length-8, bCRC, 0, 8);
		// The trailer must be read back with the same layout that ByteUtil.putLong wrote in
		// AddCrcToPacket.
		long lRCRC = ByteUtil.getLong(bCRC, 0);
		// calculate crc
	    long crctemp = getCrc(bmInfo);		
		return (crctemp == lRCRC) ? true:false;
	} 
	
	/*给包添加CRC*/
	public static byte[] AddCrcToPacket(byte[] bInfo )
	{
		// For example, 10 text bytes make an 18-byte packet with the CRC in bytes 10 through 17.
		byte[] bData=new  byte[bInfo.length+8];
		byte[] bCrc=new byte[8];
	    long crc=getCrc(bInfo);
	    ByteUtil.putLong(bCrc, crc, 0);	   
	    System.arraycopy(bInfo, 0, bData,0, bInfo.length);	    
	    System.arraycopy(bCrc, 0, bData, bData.length-8, bCrc.length);
		return bData;
	}
	
	/*Map转为Json字符串*/
	public static String MapToJson(Map<String, String> map){
		// Entries appear in the map's own iteration order.
		String str="{";
		int i=0;
		int lens=map.size();
		Set<Entry<String, String>> ss = map.entrySet();
		//Iterator返回此映射中包含的映射的 collection 视图中的元素上进行迭代的迭代器
		Iterator<Entry<String, String>> it =  ss.iterator();
	
		while(it.hasNext()){
			 i +=1;
			 Entry<String, String> entry =it.next();
			 // 键和值里的 \ 和 " 要转义; 值为 null 时照旧写作 "null"
			 str += "\""+entry.getKey().replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
			 str += ":";
			 str +="\""+String.valueOf(entry.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")+"\"";
			 // A comma follows every entry except the last: with 3 entries, i equals lens only on
			 // the third.
			 if(i < lens){ str +=",";}			 
		}		
		str +="}";		
		return str;
	}
}
