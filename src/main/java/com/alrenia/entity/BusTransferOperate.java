/*
 * Holds the static registries of stations and lines, keyed by name, which are filled while the
 * route model is read and then given coordinate points. AddBusObject creates a station the first
 * time its name is seen and links it both ways with the line. One name therefore maps to one
 * station object, shared by every line that passes it. InitStationPoints then reads the
 * station-point stream into busCollectionMap and gives each registered station its list of point
 * strings. It must run after all lines are added, since only stations registered at that moment
 * get points.
 */
package com.alrenia.entity;

import com.alrenia.commons.BusLine;
import com.alrenia.commons.BusStation;
import com.alrenia.commons.Line;
import com.alrenia.commons.Station;
import com.alrenia.commons.StationTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运算中心元素
 */
public final class BusTransferOperate {

    /**
     * 存储所有的站台对象
     */
    public static HashMap<String,Station> stations = new HashMap<String,Station>();
    /**
     * 存储所有的线路对象
     */
    private static HashMap<String,Line> lines = new HashMap<String,Line>();
    /**
     * Maps a station name to its raw point string with semicolon separators; each
     * InitStationPoints call replaces the whole map.
     */
    public static Map<String,String> busCollectionMap;

    /**
     * Returns null for an unknown name, unlike GetLine, which throws.
     */
    public static Station GetStation(String name)
    {
    	if (stations.containsKey(name))
    		return stations.get(name);
    	else
    		return null;
    }

    public static Line GetLine(String name) {
        //如果不存在name线对象,则报异常
        if (!lines.containsKey(name))
            throw new RuntimeException("不存在" + name + "线");
        else
            return lines.get(name);
    }

    public static Station AddBusObject(String stationName, Line line)
    {
        return AddObject(stationName, line, StationTypes.Bus);
    }

    //如果不存在,则创建一个对象
    private static Station AddObject(String stationName, Line line, StationTypes stationType) {
        // Only the bus type can create a station and any other type throws, but an existing
        // station is reused whatever type is passed.
        if (!stations.containsKey(stationName))
            if (stationType == StationTypes.Bus)
                stations.put(stationName, new BusStation(stationName));
            else
                throw new RuntimeException("Station 类型错误");

        //如果不存在,则添加站台的经过线路集合中
        if(!stations.get(stationName).getLines().containsKey(line.getName()))
            stations.get(stationName).getLines().put(line.getName(), line);

        //如果线路集中不存在name线对象,则添加
        if(!lines.containsKey(line.getName()))
            lines.put(line.getName(), line);
        // A line enters the registry only here, so a line that never gets a station is never
        // registered.
        return stations.get(stationName);
    }

    public static boolean InitStationPoints(double threadHold,BufferedReader sr2) throws IOException {
    	String temp;
        List<String> busCollectionList=new ArrayList<String>();
        while (true)
        {
            new BusLine();
            //读取一行站台坐标数据
            temp=sr2.readLine();
            
            // The stream must reach an END line; blank lines before it are skipped.
            while (temp.equals(""))
                temp=sr2.readLine();

            if (temp.equals("END"))
            	break;
            if (temp.indexOf('$')==-1) {
                throw new RuntimeException("《buscollection.txt》文件读取错误");
            }

            // Drops the first character; for example, "$S:1,2;3,4" gives key S and value "1,2;3,4"
            // below.
            temp = temp.substring(1);

            busCollectionList.add(temp);

        }

        sr2.close();

        Map<String,String> mapNew = new HashMap<String,String>(); // 定义一个Map
        for (int i = 0; i < busCollectionList.size(); i++)
        {
            String[] stationNameArr = busCollectionList.get(i).split(":");
            // Each entry needs a colon, and only the text between the first and second colon is
            // kept as the value.
            mapNew.put(stationNameArr[0], stationNameArr[1]);
        }

        busCollectionMap=mapNew;

        //为每个站台设置坐标点
        Object[] objs = stations.keySet().toArray(); 
        for (int i = 0; i < objs.length; ++i)
        {
            // 存数据
            List<String> list1 = new ArrayList<String>();
            Station station = GetStation(objs[i].toString());

            //读取这一行
            String[] elementArr = busCollectionMap.get(objs[i].toString()).split(";");
            //得到所有元素字符串
            for (int j = 0; j < elementArr.length; ++j)
            {
                String element = elementArr[j];

                //读入点
                list1.add(element);
            }
            station.setPoints(list1);
        }
        return true;
    }
}
