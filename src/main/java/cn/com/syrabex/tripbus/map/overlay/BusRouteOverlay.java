/*
 * Draws a bus trip made of one or more bus segments on an AMap 2D map: a polyline per segment, a
 * marker per station (transfer stations get a distinct icon) and walking links wherever the trip
 * start, segment ends or trip end do not meet. Walking links are asynchronous: addWalkPolyline
 * sends a query on the shared RouteSearch, and onWalkRouteSearched later draws a WalkRouteOverlay,
 * or a dotted straight line when no path came back. addToMap drives the drawing in segment order,
 * and zoomToSpan fits the camera to all bus points.
 */
package cn.com.syrabex.tripbus.map.overlay;

import android.content.Context;

import cn.com.syrabex.common.widget.CustomToast;
import cn.com.syrabex.tripbus.R;
import cn.com.syrabex.tripbus.map.AMapUtil;
import cn.com.syrabex.tripbus.map.BusLineItem;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一条公交详情的规控类
 */

public class BusRouteOverlay extends RouteOverlay implements RouteSearch.OnRouteSearchListener {

	/**
	 * One RouteSearch serves every walk query, and its listener is this object, so every result
	 * arrives in onWalkRouteSearched.
	 */
	private RouteSearch mRouteSearch = null;
	/**
	 * Overwritten by each successful walk callback, so it holds only the latest result.
	 */
	private WalkRouteResult mWalkRouteResult = null;
	private List<BusLineItem> mBusLineItems;
	/**
	 * Segment position used to pick transfer stations: 1 first, 2 middle, 3 last; it is assigned
	 * only when there are several segments, so a single-segment trip keeps its earlier value, 0 on
	 * a new overlay.
	 */
	private int marckNum = 0;
	private Context context;
	private LatLonPoint start;
	private LatLonPoint end;
	/**
	 * Each walk callback replaces this reference, so only the latest walk overlay is kept here.
	 */
	private WalkRouteOverlay walkRouteOverlay;

	public BusRouteOverlay(Context context, AMap amap,
			List<BusLineItem> busLineItems, LatLonPoint start,LatLonPoint end) {
		super(context);
		this.mBusLineItems = busLineItems;
		this.context = context;
		startLatLng=AMapUtil.convertToLatLng(start);
		endLatLng=AMapUtil.convertToLatLng(end);
		this.aMap = amap;
		this.start=start;
		this.end=end;
		mRouteSearch = new RouteSearch(context);
		// The listener must be in place before addToMap sends any walk query.
		mRouteSearch.setRouteSearchListener(this);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {

	}

	/**
	 * 显示每段公交的的规划在地图上
	 */
	public void addToMap() {
		try {
			for (int i = 0; i < mBusLineItems.size(); i++) {
				final BusLineItem busLineItem = mBusLineItems.get(i);
				if (i < mBusLineItems.size() - 1) {
					// 完成公交和公交之间无缝的连接
					BusLineItem nextbusLineItem = mBusLineItems.get(i+1);
					// Both segments need points, because the link uses the last point of one and
					// the first of the next.
					if(busLineItem.getPoints()!=null
							&&!busLineItem.getPoints().isEmpty()
							&&nextbusLineItem.getPoints()!=null
							&&!nextbusLineItem.getPoints().isEmpty()) {
						checkBusEndToNextBusStart(busLineItem, nextbusLineItem);
					}
				}
				// 多段时标记当前段位置：1 首段，2 中间段，3 末段
				if (mBusLineItems.size() > 1){
					// The last-segment test comes first, so with two segments i=0 gives 1 and i=1
					// gives 3.
					if (i == mBusLineItems.size() -1){
						marckNum = 3;
					}else if (i == 0){
						marckNum = 1;
					}else {
						marckNum = 2;
					}
				}
				if (busLineItem.getPoints() != null||busLineItem.getBusStations()!=null) {
					if(i==0) {
						// On the first segment a walk is requested from the trip start to the
						// first bus point unless the two are equal.
						if(!start.equals(getFirstBuslinePoint(busLineItem.getPoints()))){
							addWalkPolyline(start, getFirstBuslinePoint(busLineItem.getPoints()));
						}
					}
					addBusLineSteps(busLineItem.getPoints());

					List<BusStationItem> busStations = busLineItem.getBusStations();
					if (busStations != null && !busStations.isEmpty()) {
						boolean isChangeStop = false;
						for (int j = 0; j < busStations.size(); j++) {
								// Transfer stations are the last station of the first segment, the
								// first station of the last one, and both ends of middle ones;
								// with three segments of four stations, segment 1 marks j=3,
								// segment 2 marks j=0 and j=3, segment 3 marks j=0.
								if ((marckNum == 2 &&
										(j == busStations.size() - 1|| j == 0)) ||(marckNum == 3 &&
												j == 0)||(marckNum == 1 &&
												j == busStations.size() - 1)) {
									isChangeStop = true;
								}

							if(isChangeStop){
								addChangeStateMark(busStations.get(j));
							}else{
								addBusStationMarkers(busStations.get(j));
							}
							// Reset so the flag applies only to station j.
							isChangeStop= false;
						}
					}
					if(i==mBusLineItems.size() - 1){
						if(!end.equals(getLastBuslinePoint(busLineItem.getPoints()))){
							addWalkPolyline(getLastBuslinePoint(busLineItem.getPoints()), end);
						}
					}
				}

			}
			// Walking links can still be drawn after this, as their callbacks arrive.
			finishAddToMap();

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前公交结束点与下一段公交开始点如果不一致，那么补充一个步行线段，完成无痕连接
	 *
	 * @param currentLine
	 *            当前路段
	 * @param nextLine
	 *            下一路段
	 */
	private void checkBusEndToNextBusStart(BusLineItem currentLine,
			BusLineItem nextLine) {
		LatLonPoint currentbusEnd = getLastBuslinePoint(currentLine.getPoints());
		LatLng currentbusEndLatLng=AMapUtil.convertToLatLng(currentbusEnd);
		LatLonPoint nextbusStart=getFirstBuslinePoint(nextLine.getPoints());
		LatLng nextbusStartLatLng = AMapUtil.convertToLatLng(nextbusStart);
		// Points are compared after conversion to LatLng.
		boolean canConnect = currentbusEndLatLng.equals(nextbusStartLatLng);
		// 当前公交结束点与下一段公交开始点如果不一致，那么补充一个步行线段，完成无痕连接
		if (!canConnect) {
			addWalkPolyline(currentbusEnd, nextbusStart);
		}
	}

	/**
	 * 构造从A点到B点的步行路按
	 */
	private void addWalkPolyline(LatLonPoint start, LatLonPoint end) {
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start,end);
		// The second argument, 0, is the walk mode passed to the query.
		RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo,0);
		mRouteSearch.calculateWalkRouteAsyn(walkRouteQuery);
	}

	/**
	 * 得到整条路线首端
	 */
	private LatLonPoint getFirstBuslinePoint(List<LatLonPoint> latLonPoints) {
		return latLonPoints.get(0);
	}

	/**
	 * 得到整条路线尾端
	 */
	private LatLonPoint getLastBuslinePoint(List<LatLonPoint> latLonPoints) {
		// The list must be non-empty, otherwise get throws IndexOutOfBoundsException.
		return latLonPoints.get(latLonPoints.size()-1);
	}

	/**
	 * 得到所有的点集合
	 * @param busPolyLineList
	 * @return LatLngBounds
     */
	private LatLngBounds getLatLngBounds(List<LatLonPoint> busPolyLineList) {
		LatLngBounds.Builder b = LatLngBounds.builder();
		for (int i = 0; i < busPolyLineList.size(); i++) {
			b.include(new LatLng(busPolyLineList.get(i).getLatitude(),busPolyLineList.get(i).getLongitude()));
		}
		return b.build();
	}

	/**
	 * 调整地图视野级别
	 */
	@Override
	public void zoomToSpan() {
		if (aMap == null) {
			return;
		}
		try{
			List<LatLonPoint> latLonPoints = new ArrayList<>();
			for (BusLineItem busLineItem : mBusLineItems){
				// A segment with a null points list throws here; the catch below then skips the
				// camera move.
				latLonPoints.addAll(busLineItem.getPoints());
			}
			if (latLonPoints.size() > 0) {
				LatLngBounds latLngBounds = getLatLngBounds(latLonPoints);
				// Fits the bounds of every bus point with 50 pixels of padding.
				aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
						latLngBounds, 50));
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 绘制站点和终点
	 */
	private void addBusStationMarkers(BusStationItem busStationItem) {
		LatLng position = AMapUtil.convertToLatLng(busStationItem.getLatLonPoint());
		String busStationTitle = busStationItem.getBusStationName();
		String busStationId = busStationItem.getBusStationId();
		// The snippet carries the station id, and the anchor centres the icon on the station.
		addOverlay(new MarkerOptions().position(
				position).title(busStationTitle).snippet(busStationId).anchor(0.5f,0.5f).visible(visible).icon(
				BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_site)));
	}

	private void addChangeStateMark(BusStationItem busStationItem) {
		LatLng latLng = AMapUtil.convertToLatLng(busStationItem.getLatLonPoint());
		String busStationTitle = busStationItem.getBusStationName();
		String busStationId = busStationItem.getBusStationId();
		addOverlay(new MarkerOptions().position(latLng)
				.title(busStationTitle).snippet(busStationId).anchor(0.5f,0.5f).visible(visible).icon(BitmapDescriptorFactory
						.fromResource(R.mipmap.icon_samesite1)));
	}

	/**
	 * 绘制公交段点到点之间的路线
	 */
	private void addBusLineSteps(List<LatLonPoint> busPolyLineList) {
		// An empty list draws nothing; a null list would throw on size().
		if (busPolyLineList.size() < 1) {
			return;
		}
		addOverlay(new PolylineOptions()
				.width(getLineWidth())
				.color(getLineColor())
				.addAll(AMapUtil.convertArrList(busPolyLineList)));
	}

	public void drawLineArrow(LatLng startL, LatLng endL) {
		// The later width(getLineWidth()) call overrides width(3).
		addOverlay(new PolylineOptions()
				.add(startL, endL)
				.width(3)
				.color(getLineColor())
				.width(getLineWidth()));
	}

	/**
	 * 自定义路线绘制
	 */
	public void addToMapOneLine(){
		// Draws only the first segment, with plain station markers and no walking links; an empty
		// list throws here.
		BusLineItem busLineItem = mBusLineItems.get(0);
			addBusLineSteps(busLineItem.getPoints());
			List<BusStationItem> busStations = busLineItem.getBusStations();
			if (busStations != null && !busStations.isEmpty()) {
				for (int j = 0; j < busStations.size(); j++) {
					addBusStationMarkers(busStations.get(j));
				}
			}
	}

	/**
	 * 步行详情的回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// Runs once per walk query, so each successful answer adds its own WalkRouteOverlay; an
		// error code shows a toast instead.
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths()!= null) {
				// An empty paths list draws nothing.
				if (result.getPaths().size() > 0) {
					mWalkRouteResult = result;
					WalkPath walkPath = mWalkRouteResult.getPaths()
							.get(0);
					walkRouteOverlay = new WalkRouteOverlay(
							context, aMap,
							walkPath,
							mWalkRouteResult.getStartPos(),
							mWalkRouteResult.getTargetPos());
					walkRouteOverlay.addToMap();
				}

			} else if (result != null){
				//没有步行路线时直接绘制一条虚线
				addOverlay( new PolylineOptions()
						.add(AMapUtil.convertToLatLng(result.getStartPos()), AMapUtil.convertToLatLng(result.getTargetPos()))
						.width(getLineWidth())
						.color(getDottedColor()).setDottedLine(true));
			}
		}else {
			CustomToast.info(context,"步行方案请求出错");
		}
	}
}
