/*
 * Shows the same user goods-order list inside a fragment. Each time its view is created, it loads
 * orders for the session user's name through UserDataParser.getUserPosOrders on a background task.
 * On a "0" result, it stores the orders and binds them with UserPosOrdersExpandableListAdapter.
 * Expanding one group collapses the others. A child click opens UserPosOrderInfoActivity with the
 * cinema and hold ids; unlike UserPosOrdersActivity, bad data only shows a toast and the screen
 * stays open.
 */
package org.obnotra.user.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.GoodsHoldDetail;
import org.obnotra.object.GoodsUserOrders;
import org.obnotra.object.UserPosOrders;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.dataparser.UserDataParser;

public class UserPosOrdersFragment extends Fragment {

  private LinearLayout loadingLay;
  private ExpandableListView userPosOrdersExpandableListView; // 用户卖品订单信息列表
  /**
   * Host activity captured in onCreate. It serves as the context for the task, the adapter, the
   * toasts and the detail intent.
   */
  private Activity pactivity;

  /**
   * Set in onPostExecute from the loaded result. The adapter and the click listener read this same
   * list.
   */
  private List<GoodsUserOrders> listGoodsUserOrders;
  /**
   * Group opened first. It stays 0 in this class.
   */
  private int expendPosition = 0;

  static UserPosOrdersFragment newInstance() {
    UserPosOrdersFragment newFragment = new UserPosOrdersFragment();
    return newFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // getActivity() is already non-null here, since a fragment is attached to its activity before
    // onCreate runs.
    pactivity = getActivity();
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.user_pos_orders_fragment, container, false);
    loadingLay = (LinearLayout) view.findViewById(R.id.loadingLay);
    userPosOrdersExpandableListView = (ExpandableListView) view.findViewById(R.id.userPosOrdersExpandableListView);

    // A fresh load starts every time the view is created, for example when the fragment returns
    // from the back stack. It requires a logged-in user.
    getUserPosOrders(SessionManager.getLoginUser().getUserName());
    return view;
  }

  private void getUserPosOrders(final String userName) {
    new AsyncTaskEx<Void, Void, UserPosOrders>(pactivity) {
      @Override
      protected UserPosOrders doInBackground(Void... params) throws Exception {
        return UserDataParser.getUserPosOrders(userName);
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        loadingLay.setVisibility(View.VISIBLE);
      }

      @Override
      protected void onPostExecute(UserPosOrders userPosOrders) {
        loadingLay.setVisibility(View.GONE);
        if (userPosOrders != null && "0".equals(userPosOrders.getResult())) {
          // Stored before the list is built, so the expand and child-click listeners index the
          // loaded data.
          listGoodsUserOrders = userPosOrders.getListGoodsUserOrders();
          initExpandableListVie();
        } else {
          CommonMethod.showToast(pactivity, "用户无卖品订单记录！", "long");
        }
      }
    }.execute();
  }

  private void initExpandableListVie() {
    // A "0" result with no orders still sets an empty adapter and shows a short toast.
    if (listGoodsUserOrders != null && !listGoodsUserOrders.isEmpty()) {
      initCinemaGoodsOrderData();
    } else {
      listGoodsUserOrders = new ArrayList<GoodsUserOrders>();
      userPosOrdersExpandableListView.setAdapter(new UserPosOrdersExpandableListAdapter(pactivity, listGoodsUserOrders));
      CommonMethod.showToast(pactivity, "用户无卖品订单记录！", "short");
    }
  }

  /**
   * 初始化卖品订单信息
   */
  private void initCinemaGoodsOrderData() {
    userPosOrdersExpandableListView.setAdapter(new UserPosOrdersExpandableListAdapter(pactivity, listGoodsUserOrders));
    // The child-click listener is attached only on this path, when there are orders to click.
    userPosOrdersExpandableListView.setOnChildClickListener(onChildClickListener);
    userPosOrdersExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int groupPosition) {
        // Gives accordion behaviour: expanding group 1 of 3 collapses groups 0 and 2.
        for (int i = 0; i < listGoodsUserOrders.size(); i++) {
          if (groupPosition != i) {
            userPosOrdersExpandableListView.collapseGroup(i);
          }
        }
      }
    });

    // The listener set above also runs for this expansion, so group 0 opens alone.
    userPosOrdersExpandableListView.expandGroup(expendPosition);
    userPosOrdersExpandableListView.setSelection(expendPosition);
  }

  // 子项点击事件

  ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
    // Looks up the group's cinema fields and the clicked hold's id by position, checks them, and
    // then starts the detail activity.
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
      String cinemaId = listGoodsUserOrders.get(groupPosition).getCinemaId();
      String cinemaLinkId = listGoodsUserOrders.get(groupPosition).getCinemaLinkId();
      String holdId = ((GoodsHoldDetail) listGoodsUserOrders.get(groupPosition).getListHoldDetail().get(childPosition))
          .getId();
      String cinemaName = listGoodsUserOrders.get(groupPosition).getCinemaName();
      // Null or empty ids show an error toast and leave the user on this screen. cinemaName is not
      // checked.
      if (cinemaId == null || cinemaLinkId == null || holdId == null || cinemaId.equals("") || cinemaLinkId.equals("")
          || holdId.equals("")) {
        CommonMethod.showToast(pactivity, "数据出错，请返回重试！", "long");
      } else {
        // 传入影院id，holdid,影院link跳转到用户卖品订单详情页面
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("cinemaId", cinemaId);
        bundle.putString("cinemaLinkId", cinemaLinkId);
        bundle.putString("holdId", holdId);
        bundle.putString("cinemaName", cinemaName);
        intent.putExtras(bundle);
        intent.setClass(pactivity, UserPosOrderInfoActivity.class);
        // Launched through the fragment's startActivity, which goes through its host activity.
        startActivity(intent);
      }

      // Returning false reports the click as not consumed.
      return false;
    }
  };

}
