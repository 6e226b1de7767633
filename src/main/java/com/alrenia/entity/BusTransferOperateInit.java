/*
 * Loads the bus route model from two GBK text files in a given directory: one describes lines and
 * their stations, the other holds each station's points. Init opens both readers into static
 * fields. InitBusModel then parses line blocks until END, registering every station and line
 * through BusTransferOperate.AddBusObject, and hands the second reader to
 * BusTransferOperate.InitStationPoints. A block is a name line, a fare line and optional up and
 * down coordinate lines. It ends either with an up station line followed by a required down
 * station line, or with one station line for a line that has no directions.
 */
package com.alrenia.entity;

import com.alrenia.commons.BusLine;
import com.alrenia.commons.BusStringUtil;
import com.alrenia.commons.Line;
import com.alrenia.commons.LineRunTypes;
import com.alrenia.commons.PriceTypes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 模型读取
 * 用于读取公交车线路数据模型
 */
public final class BusTransferOperateInit {
	
    /**
     * Static readers shared by Init and InitBusModel; InitBusModel reads from both only after Init
     * has opened them.
     */
    private static BufferedReader sr1;
    private static BufferedReader sr2;

    private static BusTransferOperateInit instance=null;

	/**
	 * Lazily creates one instance, though every loading method is static and needs none.
	 */
	public static BusTransferOperateInit getInstance(){
		 if(instance==null)
		        instance = new BusTransferOperateInit();
		 return instance;
	}

    /**
     * 读取所有线模型
     */
    public static boolean Init(double busThreshold,String modelAdress) {
        // modelAdress is joined to the file names by plain concatenation, so it must end with a
        // path separator. A missing file raises a RuntimeException, which the IOException handler
        // below does not catch, so it reaches the caller; I/O failures return false instead.
        try {
            //初始化读取对象
        	String encoding="GBK";
            File file = new File(modelAdress + "bustransfer.txt");
            if (!file.exists()) {
                throw new RuntimeException("《bustransfer.txt》文件不在当前目录下");
            }
            File busCollection = new File(modelAdress + "buscollection.txt");
            if (!busCollection.exists()) {
                throw new RuntimeException("《buscollection.txt》文件不在当前目录下");
            }

            try{
            	InputStreamReader read = new InputStreamReader(new FileInputStream(file),encoding);//考虑到编码格式
	
	            sr1 = new BufferedReader(read);
	        	InputStreamReader read2 = new InputStreamReader(new FileInputStream(busCollection),encoding);//考虑到编码格式
		        sr2 = new BufferedReader(read2);
            }catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
            //读取所有bus线的模型文件
            try {
            	// The finally block closes the readers even when parsing throws; on success
            	// InitBusModel and InitStationPoints have already closed them.
            	return InitBusModel(busThreshold);
            } finally {
            	sr1.close();
            	sr2.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean InitBusModel(double busThreshold)throws IOException{
    	
    	String temp;
    	
        //读取bus线路信息
        while (true)
        {
            Line pline = new BusLine();

            //读取线路名称一行数据
            temp=sr1.readLine();
            
            // readLine returns null at end of stream, so the file must end with an END line.
            while (temp.equals("")){
            	temp = sr1.readLine();
            }


            //如果读取到文件结尾
            if (temp.equals("END"))
            {
                break;
            }
            // Any line containing an L is taken as a line name. For example, the name L12 gives
            // lines "L12,0" and "L12,1" when directions are given, or "L12" when they are not.
            if (temp.indexOf('L') == -1) {
                throw new RuntimeException("《bustransfer.txt》文件读取错误");
            }
            String lineName= temp;

            //读L下一行,计费方式
            temp=sr1.readLine();
            // Only these two exact fare texts are accepted; anything else aborts the load.
            if (temp.equals("分段计价。"))
                pline.setPriceType(PriceTypes.PayByStations);
            else if (temp.equals("单一票价1元。"))
                pline.setPriceType(PriceTypes.PayConst);
            else{
            	throw new RuntimeException("《bustransfer.txt》文件读取错误");
            }

            //设置与公交车线路有关的属性或体征
            String upLinePoints = "";
            String downLinePoints = "";
            
            // Each coordinate line is optional, but when both appear the up line must come first.
            // The text after the first colon is kept.
            temp=sr1.readLine();
            if (temp.contains("上行线路坐标:"))
            {
                upLinePoints = temp.substring(temp.indexOf(":") + 1);
                temp=sr1.readLine();
            }
            if (temp.contains("下行线路坐标:"))
            {
                downLinePoints = temp.substring(temp.indexOf(":") + 1);
                temp=sr1.readLine();
            }

            //读取上行线
            if (temp.contains("上行："))
            {
            	// Each direction becomes its own Line object, named with ",0" appended for up and
            	// ",1" for down.
            	pline.setName(lineName + ",0");
                pline.setLineRunType(LineRunTypes.UpAndDown);
                pline.setLinePoints(upLinePoints);

                //滤掉前缀
                String line = temp;
                line = BusStringUtil.trimStart(line, '上', '行', '：');

                //读取站台名称
                readBusStations(pline,line);


                //读取下一行判断有无下行字样
                line = sr1.readLine();

                //如果有下行线,则新建BusLine添加,并重复上述工作
                if (line.contains("下行："))
                {
                    // The down direction shares the fare type and takes the down coordinates,
                    // while the up direction above takes the up coordinates.
                    Line downLine = new BusLine();
                    downLine.setName(lineName + ",1");
                    downLine.setLineRunType(LineRunTypes.UpAndDown);
                    downLine.setPriceType(pline.getPriceType());
                    downLine.setLinePoints(downLinePoints);
                    //滤掉前缀
                    line = BusStringUtil.trimStart(line, '下', '行', '：');

                    //读取站台名称
                    readBusStations(downLine,line);

                }
                //否则抛出异常
                else
                    throw new RuntimeException("《bustransfer.txt》文件读取错误");

            }
            //无上下行之分
            else
            {
                // Here temp already holds the station line, since no direction prefix was found.
                pline.setName(lineName);
                pline.setLineRunType(LineRunTypes.NotRound);
                pline.setLinePoints(upLinePoints);
                //读取站名
                readBusStations(pline,temp);
            }
        }

        // sr2 stays open here because InitStationPoints still reads it and closes it itself.
        sr1.close();
        //线模型读取完毕
        return BusTransferOperate.InitStationPoints(busThreshold,sr2);
    }

    /**
     * Splits off one station at a time at the first '-'. "A-B-C" adds A, then B, then C, and stops
     * when no '-' remains; "A-" adds only A, and an empty string adds nothing. Each station added
     * here is also linked back to pLine through AddBusObject.
     */
    private static void readBusStations(Line pLine,String strLine){
    	String[] line=null;
        while (!strLine.equals(""))
        {
            line = strLine.split("-", 2);
            //站点就是line[0]
            pLine.getStations().add(BusTransferOperate.AddBusObject(line[0], pLine));
            //如果此时已经没有分割符了,则要break
            if (line.length == 1)
                break;
            strLine = line[1];
        }
    }
}
