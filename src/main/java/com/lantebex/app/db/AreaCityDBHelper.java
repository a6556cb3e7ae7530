/*
 * Reads one city's districts, sorted by ascending districtid, from the FinalDb that the
 * application instance shares.
 */
package com.lantebex.app.db;

import cn.net.renrelin.CaldaVoApplication;

import com.lantebex.app.entity.DistrictEntity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class AreaCityDBHelper {
    private static final String TAG = "AreaCityDBHelper";
	private FinalDb db;
	
	public AreaCityDBHelper(){
		// If shareDb is null when this helper is built, db stays null and every later query
		// returns a new empty list.
		if(CaldaVoApplication.getInstance().shareDb!= null){
			db= CaldaVoApplication.getInstance().shareDb;
		}
		
	}
	/**
	 * 根据城市id 读取district类中的信息 
	 * 
	 * @param cityid
	 * @return 按districtid升序排列的区域列表
	 */
	public List<DistrictEntity> getAllDistrictList(int cityid) {
		// cityid is an int, so the clause is plain numeric text, for example " cityid = 12".
		String where= " cityid = "+ cityid;
		String orderby= " districtid " ;
		return db != null ? db.findAllByWhereOrderByAsc(DistrictEntity.class, where, orderby) :new ArrayList<DistrictEntity>();
	}

}
