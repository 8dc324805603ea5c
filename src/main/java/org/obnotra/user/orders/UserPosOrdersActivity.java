/*
 * Shows the session user's goods orders as an expandable list, with one group per parsed cinema
 * and that cinema's order holds as its children. Setup reads the logged-in user's name and starts
 * a background task. The task calls the web service, parses the XML reply into the
 * listGoodsUserOrders field, and returns a Message holding the result code. Back on the UI thread,
 * a code of "0" builds the list and any other outcome shows a toast. The list keeps one group open
 * at a time, and a child click opens UserPosOrderInfoActivity with the cinema and hold ids.
 */
package org.obnotra.user.orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.GoodsHoldDetail;
import org.obnotra.object.GoodsUserOrders;
import org.obnotra.object.Message;
import org.obnotra.object.User;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.extend.ExpandableListActivityEx;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserPosOrdersActivity extends ExpandableListActivityEx implements View.OnClickListener,
    ExpandableListView.OnChildClickListener {
  private static final Logger LOGGER = LoggerFactory.getLogger(UserPosOrdersActivity.class);

  private Button userGoodsOrdersBackBt;
  private TextView userGoodsOrdersTv;
  private LinearLayout userGoodsOrdersLoadingLay;
  /**
   * Written by resultDataParser on the background thread and read on the UI thread only from
   * onPostExecute onward. The adapter and the click handler both index into this same list.
   */
  private List<GoodsUserOrders> listGoodsUserOrders;
  /**
   * Group opened and scrolled to when the list is built. Nothing in this class changes it, so the
   * first group always opens.
   */
  private int expendPosition = 0;

  @Override
  protected void onCreateEx(Bundle argSavedInstanceState) {
    super.onCreateEx(argSavedInstanceState);
    setContentView(R.layout.user_pos_orders);
    initComponents();
  }

  private void initComponents() {
    userGoodsOrdersBackBt = (Button) findViewById(R.id.title_lay_style2_backBt);
    userGoodsOrdersBackBt.setOnClickListener(this);
    userGoodsOrdersTv = (TextView) findViewById(R.id.title_lay_style2_title);
    userGoodsOrdersTv.setText("卖品订单");
    userGoodsOrdersLoadingLay = (LinearLayout) findViewById(R.id.loadingLay);
    User user = SessionManager.getLoginUser();
    // Requires a logged-in user, because the name is read straight from getLoginUser's result.
    getUserGoodsOrders(user.getUserName());
  }

  /**
   * 初始化列表
   */
  private void initListView() {
    // Reached only after a "0" result code. A missing or empty list still gets an empty adapter so
    // the view has one, and the user sees a short toast.
    if (listGoodsUserOrders != null && !listGoodsUserOrders.isEmpty()) {
      initCinemaGoodsOrderData();
    } else {
      listGoodsUserOrders = new ArrayList<GoodsUserOrders>();
      setListAdapter(new UserPosOrdersExpandableListAdapter(this, listGoodsUserOrders));
      CommonMethod.showToast(getApplicationContext(), "用户无卖品订单记录！", "short");
    }
  }

  /**
   * 初始化卖品订单信息
   */
  private void initCinemaGoodsOrderData() {
    setListAdapter(new UserPosOrdersExpandableListAdapter(this, listGoodsUserOrders));
    final ExpandableListView listView = getExpandableListView();

    // Registered before expandGroup below, so the initial expansion also passes through this
    // listener.
    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int groupPosition) {
        // Gives accordion behaviour: expanding group 2 of 4 collapses groups 0, 1 and 3, so at
        // most one group stays open.
        for (int i = 0; i < listGoodsUserOrders.size(); i++) {
          if (groupPosition != i) {
            listView.collapseGroup(i);
          }
        }
      }
    });
    listView.expandGroup(expendPosition);
    listView.setSelection(expendPosition);
  }

  @Override
  public void onClick(View v) {
    if (v == userGoodsOrdersBackBt) {
      finish();
    }
  }

  // 子项点击事件
  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    // The group and child positions index the same lists the adapter reports counts from, so these
    // lookups match the row that was clicked.
    String cinemaId = listGoodsUserOrders.get(groupPosition).getCinemaId();
    String cinemaLinkId = listGoodsUserOrders.get(groupPosition).getCinemaLinkId();
    String holdId = ((GoodsHoldDetail) listGoodsUserOrders.get(groupPosition).getListHoldDetail().get(childPosition))
        .getId();
    String cinemaName = listGoodsUserOrders.get(groupPosition).getCinemaName();
    // A null or empty cinema id, link id or hold id counts as bad data. The toast is shown and
    // this activity closes instead of opening the detail page. The cinema name is passed on
    // without this check.
    if (cinemaId == null || cinemaLinkId == null || holdId == null || cinemaId.equals("") || cinemaLinkId.equals("")
        || holdId.equals("")) {
      CommonMethod.showToast(getApplicationContext(), "数据出错，请返回重试！", "long");
      this.finish();
    } else {
      // 传入影院id，holdid,影院link跳转到用户卖品订单详情页面
      Intent intent = new Intent();
      Bundle bundle = new Bundle();
      bundle.putString("cinemaId", cinemaId);
      bundle.putString("cinemaLinkId", cinemaLinkId);
      bundle.putString("holdId", holdId);
      bundle.putString("cinemaName", cinemaName);
      intent.putExtras(bundle);
      intent.setClass(this, UserPosOrderInfoActivity.class);
      startActivity(intent);
    }
    // Returning false reports to the list view that the click was not consumed.
    return false;
  }

  /**
   * 调用webservice获取用户卖品订单信息
   * 
   * @param userName
   */
  private void getUserGoodsOrders(final String userName) {
    new AsyncTaskEx<Void, Void, Message>(this) {
      @Override
      protected Message doInBackground(Void... params) throws Exception {
        // Both the network call and the parse run here, off the UI thread. The parse also replaces
        // listGoodsUserOrders as a side effect.
        Object resultObject = WebService.qryUserPosHoldOrder(userName); // 调用WebService并返回结果
        LOGGER.debug("Response from [qryUserPosHoldOrder] : {}", resultObject);
        // 解析用户卖品订单返回数据
        return resultDataParser(resultObject);
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        userGoodsOrdersLoadingLay.setVisibility(View.VISIBLE);
      }

      @Override
      protected void onPostExecute(Message resultMessage) {
        userGoodsOrdersLoadingLay.setVisibility(View.GONE);
        // Result code "0" marks success. A null Message or any other code shows the no-orders
        // toast and leaves the list unbuilt.
        if (resultMessage != null && "0".equals(resultMessage.getResult())) {
          // 生成订单列表
          initListView();
        } else {
          CommonMethod.showToast(getApplicationContext(), "用户无卖品订单记录！", "long");
        }
      }
    }.execute();
  }

  /**
   * 用户卖品订单信息数据解析
   * 
   * @param argData
   * @return
   * @throws XmlPullParserException
   * @throws IOException
   */
  private Message resultDataParser(Object argData) throws XmlPullParserException, IOException {
    // Walks the pull-parser events once. The data element supplies the result and message
    // attributes. Each cinema element opens a GoodsUserOrders with a fresh hold list, and each
    // holdDetail element builds one GoodsHoldDetail that is appended to that list at its end tag.
    // The cinema itself is appended to listGoodsUserOrders at its own end tag.
    Message result = null;
    XmlPullParser parser = Xml.newPullParser();// 构建一个解析实例
    // The reply object is parsed through its toString(), so it must render as the XML text itself.
    StringReader read = new StringReader(argData.toString());
    GoodsUserOrders goodsUserOrders = null;
    List<GoodsHoldDetail> listHoldDetail = null;
    GoodsHoldDetail goodsHoldDetail = null;
    try {
      parser.setInput(read);
      int eventType = parser.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch (eventType) {
          case XmlPullParser.START_DOCUMENT:
            // 创建卖品订单列表和Message（结果）实体
            result = new Message();
            // The list is created here and again at the data element, so any cinema closed before
            // a data element is dropped.
            listGoodsUserOrders = new ArrayList<GoodsUserOrders>();
            break;
          case XmlPullParser.START_TAG:
            if ("data".equals(parser.getName())) {
              // result is already set at this point, because START_DOCUMENT is the parser's first
              // event.
              result.setResult(parser.getAttributeValue(null, "result"));
              result.setMessage(parser.getAttributeValue(null, "message"));
              listGoodsUserOrders = new ArrayList<GoodsUserOrders>();
            }
            // listHoldDetail is null before the first cinema and after each cinema closes, so a
            // holdDetail outside any cinema is never kept.
            if ("cinema".equals(parser.getName())) {
              // 新建影院实体
              goodsUserOrders = new GoodsUserOrders();
              listHoldDetail = new ArrayList<GoodsHoldDetail>();

              // 获取影院id、影院link、影院名称
              goodsUserOrders.setCinemaId(parser.getAttributeValue(null, "cinemaId"));
              goodsUserOrders.setCinemaLinkId(parser.getAttributeValue(null, "cinemaLinkId"));
              goodsUserOrders.setCinemaName(parser.getAttributeValue(null, "cinemaName"));
            }
            if ("holdDetail".equals(parser.getName())) {
              // 新建holddetail实体
              goodsHoldDetail = new GoodsHoldDetail();
              String status = parser.getAttributeValue(null, "status");

              goodsHoldDetail.setId(parser.getAttributeValue(null, "id"));
              goodsHoldDetail.setDatetime(parser.getAttributeValue(null, "datetime"));
              goodsHoldDetail.setUser(parser.getAttributeValue(null, "user"));
              goodsHoldDetail.setWorkstation(parser.getAttributeValue(null, "workstation"));
              goodsHoldDetail.setTotal(parser.getAttributeValue(null, "total"));
              goodsHoldDetail.setStatus(status);
              // Holds with status "N" are discarded: nulling the object here makes the end-tag
              // branch skip it. For example, three holds with statuses A, N, A give a child list
              // of two.
              if (status.equals("N")) {
                goodsHoldDetail = null;
              }
            }
            break;
          case XmlPullParser.END_TAG:
            if ("holdDetail".equals(parser.getName()) && goodsHoldDetail != null && listHoldDetail != null) {
              listHoldDetail.add(goodsHoldDetail);
              goodsHoldDetail = null;
            }
            // A cinema whose holds were all filtered out is still added, with an empty child list.
            if ("cinema".equals(parser.getName()) && listHoldDetail != null && goodsUserOrders != null) {
              goodsUserOrders.setListHoldDetail(listHoldDetail);
              listGoodsUserOrders.add(goodsUserOrders);
              listHoldDetail = null;
            }
            break;
          default:
            break;
        }
        eventType = parser.next();// 下一个元素并触发相应事件
      }
    } finally {
      // The reader is closed even when parsing throws, and the exception still propagates to
      // doInBackground.
      if (read != null) {
        read.close();
      }
    }
    return result;
  }
}
