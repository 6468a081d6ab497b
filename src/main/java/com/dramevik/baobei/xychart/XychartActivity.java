/*
 * Shows a child's growth records as dots over four reference curves of height or weight, plotted
 * against x positions 0 to 40, with the curves chosen by the sex stored on the records. onCreate
 * loads the records from the database, builds the dataset and renderer through
 * replaceTypeXYMultipleSeries, and uses setlastPoint to place the visible window around the last
 * record. Switching between height and weight, or a broadcast carrying isChange, goes through a
 * local broadcast; the inner receiver handles it by rebuilding the whole chart. After each window
 * change, the four curve values at the window's right edge are scaled to fractions of the Y range
 * and passed to the Xychartdraw view.
 */
package com.dramevik.baobei.xychart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dramevik.baobei.MainActivity;
import com.dramevik.baobei.dao.DBHelper;
import com.dramevik.baobei.dao.devrecBean;
import com.dramevik.yuandongbaby.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class XychartActivity extends Activity {

	/**
	 * Custom view that receives four fractions of the visible Y range, top curve first, through
	 * drawText.
	 */
	private Xychartdraw xychartdraw;
	private XYMultipleSeriesRenderer mRenderer;
	/**
	 * "h" for height, "w" for weight. The receiver sets it, and setlastPoint and the pan listener
	 * read it to choose the Y padding.
	 */
	private String type = "h";
	/**
	 * Line colour per reference curve, indexed 0..3 in the same order as the series; back_colors
	 * holds the matching pale fills.
	 */
	private int[] colors;
	private int[] back_colors;
	private XYMultipleSeriesDataset mDataset;
	private XYSeries series1;
	private XYSeries series2;
	private XYSeries series3;
	private XYSeries series4;
	private PointStyle[] styles;
	/**
	 * Four copies of the x values 0..40. Because each x equals its index, getY(index) elsewhere
	 * reads the curve value at that x.
	 */
	private List<double[]> x;
	private TextView jilu;

	private RadioGroup rg;
	private GraphicalView mChartView;
	private LinearLayout chart;
	private Button btn_back;
	private XYChartDrawChargeReceiver mReceiver;
	/**
	 * Number of reference curves. These fill dataset indices 0..3, and the one-point record series
	 * follow from index 4.
	 */
	private final int lineCount = 4;
	private TextView tv;
	/**
	 * Stays "boy" when the database has no records.
	 */
	private String sex = "boy";
	private List<Developmentrecord> list;
	private RadioButton rb;
	/**
	 * Read from each broadcast and cleared as soon as it has been handled.
	 */
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xychart);
		findView();
		colors = new int[] { Color.parseColor("#46b745"),
				Color.parseColor("#ffa04a"), Color.parseColor("#25b5cb"),
				Color.parseColor("#ff6a8a") };
		back_colors = new int[] { Color.parseColor("#e4fcdb"),
				Color.parseColor("#fff0d4"), Color.parseColor("#c8f3f9"),
				Color.parseColor("#ffe1e8") };
		styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT,
				PointStyle.POINT, PointStyle.POINT };
		x = new ArrayList<double[]>();
		// 41 points per curve, indices 0..40. The pan limits and the checks against 40 elsewhere
		// rely on this length.
		for (int i = 0; i < lineCount; i++) {
			x.add(new double[] { 0.0, 1.0, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40 });
		}

		DBHelper db = new DBHelper(getApplicationContext());
		devrecBean deb = new devrecBean();
		list = deb.findList(db);
		// Sex is taken from the first record here and in the receiver.
		if (list.size() != 0) {
			sex = list.get(0).getSex();
		}

		// Table numbers follow the receiver's mapping, where 1 and 3 are the height tables for boy
		// and girl.
		List<double[]> y = null;
		if (sex.equals("boy")) {
			y = XYChartData.getListType(1);
		} else if (sex.equals("girl")) {
			y = XYChartData.getListType(3);
		}
		// Builds the chart, attaches it to the container and positions the window around the last
		// record.
		replaceTypeXYMultipleSeries(y, list, "h");
		int size = list.size();
		if (list.size() == 0) {
			setlastPoint(-1, 0, 0);
		} else {
			// xZhou is parsed as a double and truncated, so "7.6" gives 7.
			setlastPoint(
					(int) Double.parseDouble(list.get((size - 1)).getxZhou()),
					(int) Double.parseDouble(list.get((size - 1)).getHigh()),
					(int) Double.parseDouble(list.get((size - 1)).getWight()));
			// Sex is then overwritten from the last record, which differs from the first-record
			// value only when the records disagree.
			sex = list.get(size - 1).getSex();
		}
		// 设置各种监听
		setListener();
		// 注册广播
		mReceiver = new XYChartDrawChargeReceiver();
		// Same action string the radio group sends, so this receiver handles both type switches
		// and external change notices.
		IntentFilter intentFilter = new IntentFilter(
				"com.example.XychartActivity");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// 去除广播
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// 进入身高体重后第一次刷新数据
		StatService.onPageStart(this, "身高体重标准");
		// Reads the window maximum, truncated to an int. A value of 41 is brought down to 40
		// because the series only have indices 0..40.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int max = (int) mRenderer.getXAxisMax();
				if (max == 41) {
					max = 40;
				}
				drawxychartdraw(max, 0);
			}
		}, 300);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Paired with onPageStart in onResume under the same page name.
		StatService.onPageEnd(this, "身高体重标准");
		super.onPause();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		chart = (LinearLayout) findViewById(R.id.chart);
		rg = (RadioGroup) findViewById(R.id.xychar_rg);
		tv = (TextView) findViewById(R.id.xychart_ytv);
		jilu = (TextView) findViewById(R.id.disease_title_tw);
		rb = (RadioButton) findViewById(R.id.xychar_rb_1);
		btn_back = (Button) findViewById(R.id.title_back);
		xychartdraw = (Xychartdraw) findViewById(R.id.Xychartdraw);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// Does not redraw directly. It sends a broadcast with no isChange extra, so the receiver
		// reads false and only swaps the type.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.xychar_rb_1:
					Intent i = new Intent("com.example.XychartActivity");
					i.putExtra("type", "h");
					LocalBroadcastManager.getInstance(XychartActivity.this).sendBroadcast(i);
					break;
				case R.id.xychar_rb_2:
					Intent i1 = new Intent("com.example.XychartActivity");
					i1.putExtra("type", "w");
					LocalBroadcastManager.getInstance(XychartActivity.this).sendBroadcast(i1);
					break;
				}
			}
		});
		jilu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否完善过
				boolean isdata = getSharedPreferences("devrec_share",
						Context.MODE_PRIVATE).getBoolean("isdata", false);
				if (isdata == false) {
					Intent i = new Intent(XychartActivity.this,
							BoyorgirlActivity.class);
					startActivity(i);

				} else {
					Intent i = new Intent(XychartActivity.this,
							DevelopmentrecordActivity.class);
					startActivity(i);
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XychartActivity.this.finish();
			}
		});
	}

	/**
	 * 如果转换类型，此处变化
	 * 
	 * @param list
	 * @param listDB
	 * @param type
	 *            h or w
	 */
	private void replaceTypeXYMultipleSeries(List<double[]> list,
			List<Developmentrecord> listDB, String type) {
		// The renderer is rebuilt from scratch, which discards axis ranges and labels from the
		// previous chart. It must exist before setXTextLabel and addOneXYSeries add to it, and the
		// dataset must exist before setlastPoint reads it.
		mRenderer = buildRenderer(colors, styles);
		setXTextLabel();
		mDataset = buildDataset(x, list);
		addOneXYSeries(mDataset, listDB, type);
		// Smoothed line chart with a smoothness of 0.1.
		mChartView = ChartFactory.getCubeLineChartView(this, mDataset,
				mRenderer, 0.1f);
		int size = listDB.size();
		if (listDB.size() == 0) {
			setlastPoint(-1, 0, 0);
		} else {
			setlastPoint(
					(int) Double.parseDouble(listDB.get((size - 1)).getxZhou()),
					(int) Double.parseDouble(listDB.get((size - 1)).getHigh()),
					(int) Double.parseDouble(listDB.get((size - 1)).getWight()));
		}

		// set panlistener
		setPanListener(mChartView);
		// Appended to the container, so a rebuild must clear the container first, as the receiver
		// does with removeAllViews.
		chart.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置X轴和Y轴的文本标签
	 */
	private void setXTextLabel() {
		// X labels go at positions 0..n-1 in list order.
		int i = 0;
		List<String> list = XYChartData.getXTextLabel();
		for (String information : list) {
			mRenderer.addXTextLabel(i, information);
			i++;
		}
		// The counter gives a Y label to every third value: i = 2, 5, 8, … up to 197. Zero gets no
		// label.
		int x = 0;
		for (i = 0; i < 200; i++) {
			if (x == 2) {
				mRenderer.addYTextLabel(i, i + "");
				x = 0;
			} else {
				x++;
			}

		}
	}

	private void setPanListener(GraphicalView ChartView) {
		// Runs after a horizontal pan. It resizes the window by zone, refits the Y range and
		// redraws the side labels.
		ChartView.addPanListener(new PanListener() {

			@Override
			public void panApplied() {
				// 滑动后触发
				double XCurrent = mRenderer.getXAxisMin();
				// The zone depends on the integer part of the left edge: below 3 the window is two
				// units wide, from 3 to 10 it is three, above 10 it is six.
				int x_XInt = (int) (XCurrent);
				if (x_XInt < 3) {
					mRenderer.setXAxisMin(XCurrent);
					mRenderer.setXAxisMax(XCurrent + 2);
					// The bottom comes from the lowest curve (series 0) at the left integer. The
					// top comes from series 3, interpolated at the right edge.
					double YminCurrent = mDataset.getSeriesAt(0).getY(x_XInt);
					float hig2_now = (float) mDataset.getSeriesAt(3).getY(
							x_XInt + 2);
					float hig2_more = (float) mDataset.getSeriesAt(3).getY(
							x_XInt + 3);
					// Example: XCurrent = 4.5 gives a window of 4.5..7.5, and the top is halfway
					// between getY(7) and getY(8), plus 2 for height or 1 for weight.
					float high2 = (float) ((hig2_more - hig2_now)
							* (XCurrent - x_XInt) + hig2_now);
					if (type.equals("h")) {
						mRenderer.setYAxisMin(YminCurrent - 2);
						mRenderer.setYAxisMax(high2 + 2);
					} else {
						mRenderer.setYAxisMin(YminCurrent - 1);
						mRenderer.setYAxisMax(high2 + 1);
					}
					drawxychartdrawall(XCurrent + 2);
				} else if (x_XInt <= 10 && x_XInt >= 3) {
					mRenderer.setXAxisMin(XCurrent);
					mRenderer.setXAxisMax(XCurrent + 3);
					double YminCurrent = mDataset.getSeriesAt(0).getY(x_XInt);
					float hig2_now = (float) mDataset.getSeriesAt(3).getY(
							x_XInt + 3);
					float hig2_more = (float) mDataset.getSeriesAt(3).getY(
							x_XInt + 4);
					float high2 = (float) ((hig2_more - hig2_now)
							* (XCurrent - x_XInt) + hig2_now);
					if (type.equals("h")) {
						mRenderer.setYAxisMin(YminCurrent - 2);
						mRenderer.setYAxisMax(high2 + 2);
					} else {
						mRenderer.setYAxisMin(YminCurrent - 1);
						mRenderer.setYAxisMax(high2 + 1);
					}
					drawxychartdrawall(XCurrent + 3);
				} else {
					// In the wide zone the padding is the same for both types: 2 below and 3
					// above.
					mRenderer.setXAxisMin(XCurrent);
					mRenderer.setXAxisMax(XCurrent + 6);
					double YminCurrent = mDataset.getSeriesAt(0).getY(x_XInt);
					mRenderer.setYAxisMin(YminCurrent - 2);
					float hig2_now = (float) mDataset.getSeriesAt(3).getY(
							x_XInt + 6);
					float hig2_more;
					// Past index 40 there is no next point, so the same point is reused, which
					// gives a slope of zero.
					if ((x_XInt + 7) > 40) {
						hig2_more = (float) mDataset.getSeriesAt(3).getY(
								x_XInt + 6);
					} else {
						hig2_more = (float) mDataset.getSeriesAt(3).getY(
								x_XInt + 7);
					}
					float high2 = (float) ((hig2_more - hig2_now)
							* (XCurrent - x_XInt) + hig2_now);
					mRenderer.setYAxisMax(high2 + 3);
					// Labels are placed at the window's right edge.
					drawxychartdrawall(XCurrent + 6);
				}
			}
		});
	}

	/**
	 * 绘制四个字
	 * 
	 * @param xInt
	 *            x轴上的数值
	 * @param pianyiliang
	 *            偏移量
	 */
	private void drawxychartdraw(int xInt, int pianyiliang) {
		// Each curve's value at index xInt + pianyiliang becomes (y − min) / (max − min), so 0 is
		// the bottom and 1 the top of the visible range. Example: min 50, max 60, value 57 gives
		// 0.7.
		double min = mRenderer.getYAxisMin();
		double midYAxis = mRenderer.getYAxisMax() - min;
		float high2 = (float) ((float) (mDataset.getSeriesAt(3).getY(
				xInt + pianyiliang) - min) / midYAxis);
		float high1 = (float) ((float) (mDataset.getSeriesAt(2).getY(
				xInt + pianyiliang) - min) / midYAxis);
		float high_1 = (float) ((float) (mDataset.getSeriesAt(1).getY(
				xInt + pianyiliang) - min) / midYAxis);
		float high_2 = (float) ((float) (mDataset.getSeriesAt(0).getY(
				xInt + pianyiliang) - min) / midYAxis);
		// Passed from the top curve (series 3) down to the lowest (series 0).
		xychartdraw.drawText(high2, high1, high_1, high_2);
	}

	/**
	 * 绘制四个字,产生滑动时候 xInt 指x轴上的数值
	 * 
	 */
	private void drawxychartdrawall(double xInt) {
		// Splits x into an integer index and a fraction, then interpolates each curve linearly.
		// Example: 7.25 gives value7 + 0.25 × (value8 − value7) before scaling.
		int zheng_xInt = (int) xInt;
		double more_xInt = xInt - zheng_xInt;
		double min = mRenderer.getYAxisMin();
		double midYAxis = mRenderer.getYAxisMax() - min;
		float hig2_now = (float) mDataset.getSeriesAt(3).getY(zheng_xInt);
		float hig2_more;
		// Beyond index 40 the same point is used, so interpolation at 40 returns the value at 40.
		if ((zheng_xInt + 1) > 40) {
			hig2_more = (float) mDataset.getSeriesAt(3).getY(zheng_xInt);
		} else {
			hig2_more = (float) mDataset.getSeriesAt(3).getY(zheng_xInt + 1);
		}
		float high2 = (float) (((hig2_more - hig2_now) * more_xInt + hig2_now - min) / midYAxis);
		float hig1_now = (float) mDataset.getSeriesAt(2).getY(zheng_xInt);
		float hig1_more;
		if ((zheng_xInt + 1) > 40) {
			hig1_more = (float) mDataset.getSeriesAt(2).getY(zheng_xInt);
		} else {
			hig1_more = (float) mDataset.getSeriesAt(2).getY(zheng_xInt + 1);
		}
		float high1 = (float) (((hig1_more - hig1_now) * more_xInt + hig1_now - min) / midYAxis);
		float hig_1_now = (float) mDataset.getSeriesAt(1).getY(zheng_xInt);
		float hig_1_more;
		if ((zheng_xInt + 1) > 40) {
			hig_1_more = (float) mDataset.getSeriesAt(1).getY(zheng_xInt);
		} else {
			hig_1_more = (float) mDataset.getSeriesAt(1).getY(zheng_xInt + 1);
		}
		float high_1 = (float) (((hig_1_more - hig_1_now) * more_xInt + hig_1_now - min) / midYAxis);
		float hig_2_now = (float) mDataset.getSeriesAt(0).getY(zheng_xInt);
		float hig_2_more;
		if ((zheng_xInt + 1) > 40) {
			hig_2_more = (float) mDataset.getSeriesAt(0).getY(zheng_xInt);
		} else {
			hig_2_more = (float) mDataset.getSeriesAt(0).getY(zheng_xInt + 1);
		}
		float high_2 = (float) (((hig_2_more - hig_2_now) * more_xInt + hig_2_now - min) / midYAxis);
		xychartdraw.drawText(high2, high1, high_1, high_2);
	}

	/**
	 * 创建XYMutipleSeriesRenderer,建立线条的样式.
	 * 
	 * @param colors
	 * @param styles
	 * @return
	 */
	private XYMultipleSeriesRenderer buildRenderer(int[] colors,
			PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		setRenderer(renderer, colors, styles);
		return renderer;
	}

	public static int dip2px(float dpValue) {
		// Adds 0.5 before truncating to round to the nearest pixel. Example: scale 1.5 and 15 dp
		// give 22.5 + 0.5 = 23.
		return (int) (MainActivity.scale * dpValue + 0.5f);
	}

	/**
	 * 产生线条,并设置其的样式,原始类型的曲线设置
	 */
	private void setRenderer(XYMultipleSeriesRenderer mRenderer, int[] colors,
			PointStyle[] styles) {
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setMarginsColor(Color.WHITE);
		// Zero text sizes hide the axis titles, chart title and legend.
		mRenderer.setAxisTitleTextSize(0);
		mRenderer.setChartTitleTextSize(0);
		mRenderer.setLabelsTextSize(dip2px(15));
		mRenderer.setLegendTextSize(0);
		mRenderer.setAxisTitleTextSize(0);
		mRenderer.setXLabelsColor(Color.parseColor("#595959"));
		mRenderer.setYLabelsColor(0, Color.parseColor("#595959"));
		// Margins are in achartengine's top, left, bottom, right order.
		mRenderer.setMargins(new int[] { 10, dip2px(30), dip2px(3), 0 });
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setZoomEnabled(false, false);
		// 在水平方向上进行滑动
		mRenderer.setPanEnabled(true, false);
		mRenderer.setFitLegend(true);
		mRenderer.setPointSize(dip2px(3));
		// 在水平方向上进行滑动
		mRenderer.setPanEnabled(true, false);
		mRenderer.setShowGridY(true);
		mRenderer.setShowAxes(true);
		mRenderer.setShowGrid(true);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setShowCustomTextGrid(true);
		// Panning is limited to x 0..40 and y 0..200, matching the 41 curve points and the Y
		// labels up to 197.
		mRenderer.setPanLimits(new double[] { 0, 40, 0, 200 });
		mRenderer.setAxesColor(Color.parseColor("#595959"));
		// Zero automatic labels, so only the custom labels from setXTextLabel are drawn.
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(0);

		mRenderer.setLabelsColor(Color.parseColor("#595959"));
		mRenderer.setShowLegend(false);
		int length = lineCount;
		// One renderer per reference curve, added in series order so that renderer i draws series
		// i.
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			// Each curve fills the area above it with its pale colour.
			XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(
					XYSeriesRenderer.FillOutsideLine.Type.ABOVE);
			fill.setColor(back_colors[i]);
			r.addFillOutsideLine(fill);
			// 第一条曲线下方填充颜色
			if (i == 0) {
				fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
				fill.setColor(Color.parseColor("#d7fff7"));
				r.addFillOutsideLine(fill);
			}
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			r.setFillPoints(true);
			// Half of 1 dp in pixels. Example: at scale 2, dip2px(1) is 2, giving a width of 1.0.
			r.setLineWidth((float) ((double) dip2px(1) / 2));
			mRenderer.addSeriesRenderer(r);
		}
	}

	/**
	 * 建立曲线绘制的数据集
	 * 
	 * @param xValues
	 * @param yValues
	 * @return
	 */
	private XYMultipleSeriesDataset buildDataset(List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		// All reference curves go on Y scale 0.
		addXYSeries(dataset, xValues, yValues, 0);
		return dataset;
	}

	private void addXYSeries(XYMultipleSeriesDataset dataset,
			List<double[]> xValues, List<double[]> yValues, int scale) {
		int length = lineCount;
		// The four branches differ only in which series field they fill. Each y array must hold at
		// least as many values as its x array.
		for (int i = 0; i < length; i++) {
			if (i == 0) {
				series1 = new XYSeries(String.valueOf(i), scale);
				double[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					series1.add(xV[k], yV[k]);
				}
				dataset.addSeries(series1);
			} else if (i == 1) {
				series2 = new XYSeries(String.valueOf(i), scale);
				double[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					series2.add(xV[k], yV[k]);
				}
				dataset.addSeries(series2);
			} else if (i == 2) {
				series3 = new XYSeries(String.valueOf(i), scale);
				double[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					series3.add(xV[k], yV[k]);
				}
				dataset.addSeries(series3);
			} else if (i == 3) {
				series4 = new XYSeries(String.valueOf(i), scale);
				double[] xV = xValues.get(i);
				double[] yV = yValues.get(i);
				int seriesLength = xV.length;
				for (int k = 0; k < seriesLength; k++) {
					series4.add(xV[k], yV[k]);
				}
				dataset.addSeries(series4);
			}
		}
	}

	// 为每条记录单独添加一个点的series
	private void addOneXYSeries(XYMultipleSeriesDataset dataset,
			List<Developmentrecord> listDB, String type) {
		int size = listDB.size();
		// With no records the dataset keeps only the four reference curves.
		if (size == 0) {
			return;
		} else {
			int color_h = 0;
			int color_w = 0;
			XYSeries series;
			// Each record gets its own one-point series so each dot can carry its own colour. Its
			// renderer is added right after it, so dataset index 4 + i pairs with renderer 4 + i.
			// A type other than "h" or "w" adds nothing.
			if (type.equals("h")) {
				for (int i = 0; i < size; i++) {
					series = new XYSeries("8+i", 0);
					series.add(
							Double.parseDouble(listDB.get(i).getxZhou()),
							Double.parseDouble(listDB.get(i).getHigh()));
					dataset.addSeries(series);
					XYSeriesRenderer r = new XYSeriesRenderer();
					// Colours cycle through four values; after the fourth the counter returns to
					// 0, so record 4 reuses record 0's colour.
					if (color_h == 0) {
						r.setColor(Color.parseColor("#ff0033"));
						color_h++;
					} else if (color_h == 1) {
						r.setColor(Color.parseColor("#003399"));
						color_h++;
					} else if (color_h == 2) {
						r.setColor(Color.parseColor("#ff6600"));
						color_h++;
					} else if (color_h == 3) {
						r.setColor(Color.parseColor("#cccc00"));
						color_h = 0;
					}
					r.setPointStyle(PointStyle.CIRCLE);
					r.setFillPoints(true);
					mRenderer.addSeriesRenderer(r);
				}
			} else if (type.equals("w")) {
				for (int i = 0; i < size; i++) {
					series = new XYSeries("8+i", 0);
					series.add(
							Double.parseDouble(listDB.get(i).getxZhou()),
							Double.parseDouble(listDB.get(i).getWight()));
					dataset.addSeries(series);
					XYSeriesRenderer r = new XYSeriesRenderer();
					if (color_w == 0) {
						r.setColor(Color.parseColor("#ff0033"));
						color_w++;
					} else if (color_w == 1) {
						r.setColor(Color.parseColor("#003399"));
						color_w++;
					} else if (color_w == 2) {
						r.setColor(Color.parseColor("#ff6600"));
						color_w++;
					} else if (color_w == 3) {
						r.setColor(Color.parseColor("#cccc00"));
						color_w = 0;
					}
					r.setPointStyle(PointStyle.CIRCLE);
					r.setFillPoints(true);
					mRenderer.addSeriesRenderer(r);
				}
			}
		}

	}

	/**
	 * Chooses the window from the last record's integer x, fits the Y range to curves 0 and 3, and
	 * schedules the side labels for the right edge.
	 */
	private void setlastPoint(final int XInt, final int yHigh, final int yWight) {
		// No records: the window is 0..2 and the labels are drawn at index 0 + 2.
		if (XInt == -1) {
			Log.i("mylog", "-1=-1");
			mRenderer.setXAxisMin(0);
			mRenderer.setXAxisMax(2);
			double YminCurrent = mDataset.getSeriesAt(0).getY(0);
			double YmaxCurrent = mDataset.getSeriesAt(3).getY(2);
			if (type.equals("w")) {
				mRenderer.setYAxisMin(YminCurrent);
				mRenderer.setYAxisMax(YmaxCurrent + 2);
			} else {
				mRenderer.setYAxisMin(YminCurrent - 1);
				mRenderer.setYAxisMax(YmaxCurrent + 4);
			}
			// The label draw is posted 300 ms later on a Handler instead of running at once.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					drawxychartdraw(0, 2);
				}
			}, 300);
		} else if (XInt <= 1.8 && XInt > -1) {
			Log.i("mylog", "1=-1");
			mRenderer.setXAxisMin(0);
			mRenderer.setXAxisMax(2);
			double YminCurrent = mDataset.getSeriesAt(0).getY(0);
			double YmaxCurrent = mDataset.getSeriesAt(3).getY(2);
			if (type.equals("w")) {
				mRenderer.setYAxisMin(YminCurrent);
				mRenderer.setYAxisMax(YmaxCurrent + 2);
			} else {
				mRenderer.setYAxisMin(YminCurrent - 1);
				mRenderer.setYAxisMax(YmaxCurrent + 4);
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					drawxychartdraw(0, 2);
				}
			}, 300);
		} else if (XInt <= 3) {
			Log.i("mylog", "0=3");
			mRenderer.setXAxisMin(XInt - 1);
			mRenderer.setXAxisMax(XInt + 1);
			double YminCurrent = mDataset.getSeriesAt(0).getY(XInt - 1);
			double YmaxCurrent = mDataset.getSeriesAt(3).getY(XInt + 1);
			if (type.equals("w")) {
				mRenderer.setYAxisMin(YminCurrent);
				mRenderer.setYAxisMax(YmaxCurrent + 2);
			} else {
				mRenderer.setYAxisMin(YminCurrent);
				mRenderer.setYAxisMax(YmaxCurrent + 4);
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					drawxychartdraw(XInt, 1);
				}
			}, 300);
		} else if (XInt <= 10 && XInt > 3) {
			Log.i("mylog", "3=10");
			mRenderer.setXAxisMin(XInt - 2);
			mRenderer.setXAxisMax(XInt + 1);
			double YminCurrent = mDataset.getSeriesAt(0).getY(XInt - 2);
			double YmaxCurrent = mDataset.getSeriesAt(3).getY(XInt + 1);
			if (type.equals("w")) {
				mRenderer.setYAxisMin(YminCurrent - 1);
				mRenderer.setYAxisMax(YmaxCurrent + 3);
			} else {
				mRenderer.setYAxisMin(YminCurrent - 2);
				mRenderer.setYAxisMax(YmaxCurrent + 4);
			}
			new Handler().postDelayed(new Runnable() {
				public void run() {
					drawxychartdraw(XInt, 1);
				}
			}, 300);
		} else if (XInt >= 38) {
			Log.i("mylog", "=38");
			mRenderer.setXAxisMin(34);
			mRenderer.setXAxisMax(40);
			double YminCurrent = mDataset.getSeriesAt(0).getY(34);
			double YmaxCurrent = mDataset.getSeriesAt(3).getY(40);
			mRenderer.setYAxisMin(YminCurrent - 2);
			mRenderer.setYAxisMax(YmaxCurrent + 3);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					drawxychartdraw(40, 0);
				}
			}, 300);
		} else {
			Log.i("mylog", "0=else");
			mRenderer.setXAxisMin(XInt - 3);
			mRenderer.setXAxisMax(XInt + 3);
			double YminCurrent = mDataset.getSeriesAt(0).getY(XInt - 3);
			double YmaxCurrent = mDataset.getSeriesAt(3).getY(XInt + 3);
			mRenderer.setYAxisMin(YminCurrent - 2);
			mRenderer.setYAxisMax(YmaxCurrent + 3);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					drawxychartdraw(XInt, 3);
				}
			}, 300);
		}
	}

	/**
	 * Rebuilds the chart for each broadcast, either switching height and weight or reloading
	 * records when isChange is set.
	 */
	public class XYChartDrawChargeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.example.XychartActivity")) {
				// getBoolean returns false when the extra is absent, as it is for the radio
				// group's broadcasts.
				type = intent.getExtras().getString("type");
				isChange = intent.getExtras().getBoolean("isChange");
				// Reloads the records and forces height. If the first radio button was not already
				// checked, setChecked fires the group listener, which sends another "h" broadcast
				// and rebuilds again.
				if (isChange == true) {
					isChange = false;
					DBHelper db = new DBHelper(getApplicationContext());
					devrecBean deb = new devrecBean();
					list = deb.findList(db);
					if (list.size() != 0) {
						sex = list.get(0).getSex();
					}
					type = "h";
					rb.setChecked(true);
				}

				// Table 1 is boy height, 2 boy weight, 3 girl height and 4 girl weight. If no
				// combination matches, the current chart stays and only setlastPoint below runs.
				if (sex.equals("boy") && type.equals("h")) {
					tv.setText("身高(CM)");
					chart.removeAllViews();
					List<double[]> y = XYChartData.getListType(1);
					replaceTypeXYMultipleSeries(y, list, "h");
				} else if (sex.equals("boy") && type.equals("w")) {
					tv.setText("体重(KG)");
					chart.removeAllViews();
					List<double[]> y = XYChartData.getListType(2);
					replaceTypeXYMultipleSeries(y, list, "w");
				} else if (sex.equals("girl") && type.equals("h")) {
					tv.setText("身高(CM)");
					chart.removeAllViews();
					List<double[]> y = XYChartData.getListType(3);
					replaceTypeXYMultipleSeries(y, list, "h");
				} else if (sex.equals("girl") && type.equals("w")) {
					tv.setText("体重(KG)");
					chart.removeAllViews();
					List<double[]> y = XYChartData.getListType(4);
					replaceTypeXYMultipleSeries(y, list, "w");
				}
				// replaceTypeXYMultipleSeries has already called setlastPoint. This repeats it
				// with the same record, setting the window again and posting a second label draw.
				int size = list.size();
				if (list.size() == 0) {
					setlastPoint(-1, 0, 0);
				} else {
					setlastPoint(
							(int) Double.parseDouble(list.get((size - 1))
									.getxZhou()),
							(int) Double.parseDouble(list.get((size - 1))
									.getHigh()),
							(int) Double.parseDouble(list.get((size - 1))
									.getWight()));
				}
			}
		}

	}
}
