/*
 * Loads province, city and area names from the asset prov.json once, keeps them in one shared
 * instance, and passes them to a callback. loadData stores the context and callback, then either
 * replays the cached lists or runs initJsonData on the calling thread. initJsonData parses the
 * file into JsonBean objects with parseProvJson, then flattens them into three nested lists
 * indexed by province, then city, then area. A failed load clears everything so the next call
 * tries again.
 */
package com.eltevik.club.client.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.eltevik.club.client.entity.JsonBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvCitySingle {
    public interface CallBack {
        void result(ArrayList<JsonBean> provItems, ArrayList<ArrayList<String>> cityItems, ArrayList<ArrayList<ArrayList<String>>> areaItems);
    }
    // 判断本地Json数据是否初始化到实体bean了
    private boolean isInit = false;
    // 防止多次初始化
    private boolean isLoading = false;
    private Context context;
    // 回调函数
    private CallBack callBack;
    // 省对象
    private ArrayList<JsonBean> provItems = new ArrayList<>();
    // 市对象
    private ArrayList<ArrayList<String>> cityItems = new ArrayList<>();
    // 地区对象
    private ArrayList<ArrayList<ArrayList<String>>> areaItems = new ArrayList<>();


    /**
     * Joins the asset's lines without line breaks, which is enough for JSON, where line breaks
     * between tokens are only whitespace.
     */
    private String readJson(String json) throws Exception {
        StringBuilder stringBuilder;
        {
            BufferedReader bf = null;
            try {
                AssetManager assetManager = context.getAssets();
                bf = new BufferedReader(new InputStreamReader(assetManager.open(json)));
                stringBuilder = new StringBuilder();
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }

            } finally {
                try {
                    bf.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 返回JSON字符串数据
        return stringBuilder.toString();
    }
    /**
     * Expects a top-level array of provinces, each with a "name" string and a "city" array whose
     * entries have a "name" and an "area" array of strings; a missing key or wrong type makes
     * org.json throw, which ends the whole load.
     */
    private ArrayList<JsonBean> parseProvJson() throws Exception {
        ArrayList<JsonBean> result = new ArrayList<>();
        String json = readJson("prov.json");
        JSONArray array = new JSONArray(json);
        for(int i=0;i<array.length();i++){
            JsonBean jbProv = new JsonBean();
            JSONObject prov = array.getJSONObject(i);
            String pname = prov.getString("name");
            jbProv.setName(pname);
            JSONArray citys = prov.getJSONArray("city");
            jbProv.setCityList(new ArrayList<JsonBean.CityBean>(citys.length()));
            for(int j=0;j<citys.length();j++){
                JsonBean.CityBean cbCity = new JsonBean.CityBean();
                JSONObject city = citys.getJSONObject(j);
                String cname = city.getString("name");
                cbCity.setName(cname);
                JSONArray areas = city.getJSONArray("area");
                cbCity.setArea(new ArrayList<String>(areas.length()));
                for(int k=0;k<areas.length();k++){
                    String oarea = areas.getString(k);
                    cbCity.getArea().add(oarea);
                }
                jbProv.getCityList().add(cbCity);
            }
            result.add(jbProv);
        }

        return result;
    }
    /**
     * Builds the lists so that cityItems.get(i).get(c) is city c of province provItems.get(i) and
     * areaItems.get(i).get(c).get(d) is area d of that city.
     */
    private void initJsonData(){
        isLoading = true;
        try {
            ArrayList<JsonBean> jsonBean = parseProvJson();

            provItems = jsonBean;

            /**
             * 添加城市数据
             */

            for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
                ArrayList<String> cityList = new ArrayList<>();
                ArrayList<ArrayList<String>> provAreaList = new ArrayList<>();

                for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                    String CityName = jsonBean.get(i).getCityList().get(c).getName();
                    cityList.add(CityName);
                    //添加地区数据
                    ArrayList<String> cityAreaList = new ArrayList<>();
                    // A city with no areas gets one empty string, so every city has at least one
                    // area entry; for example, an "area" array of [] becomes [""].
                    if (jsonBean.get(i).getCityList().get(c).getArea() == null
                            || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                        cityAreaList.add("");
                    } else {
                        for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++){//该城市对应地区所有数据
                            String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                            cityAreaList.add(AreaName);
                        }
                    }
                    provAreaList.add(cityAreaList);
                }

                cityItems.add(cityList);
                areaItems.add(provAreaList);
            }

            // isLoading stays true after success, since isInit now sends later calls to the cached
            // branch in loadData.
            isInit = true;
            if(callBack != null)
                callBack.result(provItems, cityItems, areaItems);
        } catch (Exception e) {
            // Resetting both flags and emptying the lists lets a later loadData retry from scratch
            // instead of appending to partial data.
            isInit = false;
            isLoading = false;
            if(provItems != null)
                provItems.clear();
            if (cityItems != null)
                cityItems.clear();
            if (areaItems != null)
                areaItems.clear();
            e.printStackTrace();
        }
    }
    private ProvCitySingle() {

    }

    public static ProvCitySingle getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * If a load is already in progress, only the stored context and callback change, and
     * initJsonData reports to the callback stored when it finishes.
     */
    public void loadData(Context context, CallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        if (isInit) {
            callBack.result(provItems, cityItems, areaItems);
        } else if (!isLoading) {
            initJsonData();
        }
    }

    /**
     * The instance is created when this holder class is first initialized, on the first
     * getInstance call, and the JVM runs that initialization once.
     */
    private static class SingletonHolder {
        private static ProvCitySingle instance = new ProvCitySingle();
    }
}
