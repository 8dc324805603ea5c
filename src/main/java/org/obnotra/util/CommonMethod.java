package org.obnotra.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.obnotra.AppConfig;
import org.obnotra.MainTabActivity;
import org.obnotra.SessionManager;
import org.obnotra.generic.R;
import org.obnotra.object.LocationObject;
import org.obnotra.object.Show;
import org.obnotra.object.TicketObject;
import org.obnotra.persistence.DatabaseService;
import org.obnotra.webservice.Configure;
import org.obnotra.weibo.sina.SinaAuthoSharePreference;
import org.obnotra.weibo.tencent.TencentAuthoSharePreference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Helpers shared by the screens: messages, menus, navigation, dates, numbers and checks.
 */
public class CommonMethod {

	public static final int MENU_HOME = 1;
	public static final int MENU_EXIT = 2;
	public static final int MENU_LOGOUT = 3;
	public static final int MENU_LOGOUT_EXIT = 4;

	private static final long EXIT_INTERVAL = 2000;
	private static long lastBackTime;

	// ---------------------------------------------------------------- messages

	/** @param length "long" or "short" */
	public static void showToast(Context context, String message, String length) {
		Toast.makeText(context, message, "long".equals(length) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showDialog(Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setPositiveButton("确定", null).show();
	}

	public static void showNoticeDialog(Activity activity, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", listener).show();
	}

	/** A notice that closes by itself after a few seconds, counting down on its button. */
	public static void showCountDownDialog(Activity activity, String message) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定(5)", null).show();
		new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				if (button != null) {
					button.setText("确定(" + (millisUntilFinished + 999) / 1000 + ")");
				}
			}

			@Override
			public void onFinish() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}.start();
	}

	public static void showDialogForBarCode(Activity activity, int layoutId, Bitmap bitmap, String title) {
		View view = activity.getLayoutInflater().inflate(layoutId, null);
		((ImageView) view.findViewById(R.id.barCodeForDialog)).setImageBitmap(bitmap);
		new AlertDialog.Builder(activity).setTitle(title).setView(view).setPositiveButton("关闭", null).show();
	}

	// ---------------------------------------------------------------- menus and navigation

	public static void createDefaultOptionsMenu(Menu menu) {
		menu.add(0, MENU_HOME, 0, "首页").setIcon(R.drawable.menu_home);
		menu.add(0, MENU_EXIT, 1, "退出").setIcon(R.drawable.menu_exit);
	}

	public static void createLogoutExitOptionsMenu(Menu menu) {
		menu.add(0, MENU_LOGOUT, 0, "注销").setIcon(R.drawable.menu_logout);
		menu.add(0, MENU_LOGOUT_EXIT, 1, "退出").setIcon(R.drawable.menu_exit);
	}

	public static void defaultOperationOnOptionsItemSelected(Activity activity, MenuItem item) {
		if (item.getItemId() == MENU_HOME) {
			turnToHomeActivity(activity);
		} else if (item.getItemId() == MENU_EXIT) {
			exitSystem(activity);
		} else if (item.getItemId() == MENU_LOGOUT) {
			SessionManager.userLogout(activity);
			showToast(activity, "注销成功!", "long");
		} else if (item.getItemId() == MENU_LOGOUT_EXIT) {
			doubleClickExitSystem(activity);
		}
	}

	/** Back on a tab: the first press warns, a second one within two seconds closes the app. */
	public static void doubleClickExitSystem(Activity activity) {
		long now = System.currentTimeMillis();
		if (now - lastBackTime > EXIT_INTERVAL) {
			lastBackTime = now;
			showToast(activity, "再按一次退出程序", "short");
		} else {
			lastBackTime = 0;
			exitSystem(activity);
		}
	}

	private static void exitSystem(Activity activity) {
		activity.sendBroadcast(new Intent(Config.Action.EXIT_PROGRAM_ACTION).setPackage(activity.getPackageName()));
		activity.finish();
	}

	/** Closes the booking screens and shows the tabs again. */
	public static void turnToHomeActivity(Activity activity) {
		activity.sendBroadcast(new Intent(Config.Action.RETURN_TO_MAIN_ACTION).setPackage(activity.getPackageName()));
		Intent intent = new Intent(activity, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/** Closes the screens after the seat map, which reloads its seats when it shows again. */
	public static void turnToSeatActivity(Activity activity) {
		activity.sendBroadcast(new Intent(Config.Action.RETURN_TO_SEAT_ACTION).setPackage(activity.getPackageName()));
		activity.finish();
	}

	// ---------------------------------------------------------------- dates

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** yyyy-MM-dd of today plus the given days. */
	public static String getDateFormat(int dayOffset) {
		return getDateFormatDay(new Date(), dayOffset);
	}

	public static String getDateFormatDay(Date date, int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return format("yyyy-MM-dd", calendar.getTime());
	}

	/** yyyy-MM-dd of today plus the given months. */
	public static String getMonthFormate(int monthOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, monthOffset);
		return format("yyyy-MM-dd", calendar.getTime());
	}

	/** Two digits, with a leading 0 below 10. */
	public static String formateDate(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	/** A show time as HH:mm, whether it comes as HHmm, HH:mm or HH:mm:ss. */
	public static String getTimeFormate(String time) {
		if (time == null) {
			return "";
		}
		if (time.matches("\\d{4}")) {
			return time.substring(0, 2) + ":" + time.substring(2);
		}
		return time.length() > 5 && time.charAt(2) == ':' ? time.substring(0, 5) : time;
	}

	public static String getDateTimeFormat(String date, String time) {
		return date + " " + getTimeFormate(time);
	}

	public static String getShowDateTime(Show show) {
		return getDateTimeFormat(show.getDate(), show.getTime());
	}

	/** @return true while now is before the given yyyy-MM-dd HH:mm */
	public static boolean checkDateTime(String dateTime) {
		Date date = stringChangeDate(dateTime);
		return date != null && new Date().before(date);
	}

	/** Reads yyyy-MM-dd HH:mm or yyyy-MM-dd; null when it is neither. */
	public static Date stringChangeDate(String text) {
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	public static void initDatePicker(final EditText editText, final Activity activity, final int year,
			final int month, final int day) {
		editText.setFocusable(false);
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int m, int d) {
						editText.setText(y + "-" + formateDate(m + 1) + "-" + formateDate(d));
					}
				}, year, month, day).show();
			}
		});
	}

	// ---------------------------------------------------------------- numbers

	/** A number from text; 0 when the text is no number. */
	public static Number stringChangeNum(String text) {
		try {
			return NumberFormat.getInstance(Locale.US).parse(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Two decimals, as money is shown. */
	public static String formateFloatData(float value) {
		return new DecimalFormat("0.00").format(value);
	}

	public static double doubleRound(double value, int places) {
		return new BigDecimal(Double.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/** An amount at the card grade's discount. */
	public static String computeDiscountBalance(String amount, String gradeDiscount) {
		return new BigDecimal(amount).multiply(new BigDecimal(gradeDiscount)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString();
	}

	// ---------------------------------------------------------------- checks

	public static boolean validateMoblie(String text) {
		return text != null && Pattern.matches("^1[3-9]\\d{9}$", text);
	}

	public static boolean validateEmail(String text) {
		return text != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", text);
	}

	public static boolean validateNumber(String text) {
		return text != null && Pattern.matches("^\\d+$", text);
	}

	/** 15 digits, or 17 digits and a digit or X. */
	public static boolean validateIdCard(String text) {
		return text != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", text);
	}

	/** @return true when the cinema sends a text message for this kind of business */
	public static boolean isOpenSms(String key, List<String> smsIdentitys) {
		return smsIdentitys != null && smsIdentitys.contains(key);
	}

	// ---------------------------------------------------------------- device and storage

	/** Keeps the pickup code of an order in the phone's ticket table. */
	public static void saveOrderTicketNum(Context context, String cinemaId, String cinemaLinkId, String cinemaName,
			String showTime, String filmName, String confirmationId) {
		TicketObject ticket = new TicketObject();
		ticket.setCinemaId(cinemaId);
		ticket.setCinemaLinkid(cinemaLinkId);
		ticket.setCinemaName(cinemaName);
		ticket.setShowTime(showTime);
		ticket.setFilmName(filmName);
		ticket.setConfirmationId(confirmationId);
		DatabaseService.getInstance(context).saveTicket(ticket);
	}

	public static String getNativePhoneNumber(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			return number == null ? "" : number.replace("+86", "");
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The city name without its trailing 市. */
	public static String getCityString(String city) {
		return city != null && city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}

	/** The bean's own fields but result and message, in declaration order, made accessible. */
	public static Map<String, Field> introspectBean(Class<?> beanType) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		for (Field field : beanType.getDeclaredFields()) {
			if ("result".equals(field.getName())
					|| "message".equals(field.getName())) {
				continue;
			}
			field.setAccessible(true);
			fields.put(field.getName(), field);
		}
		return fields;
	}

	// ---------------------------------------------------------------- weibo sharing

	/**
	 * Whether the authorisation stored for the platform (1 Sina, 2 Tencent) is still valid at date
	 * ("yyyy-MM-dd HH:mm"): it was saved at its date time and lasts expires_in seconds.
	 */
	public static boolean checkAuthorIsAvailable(Context context, int platform, String date) {
		String token = platform == 1 ? SinaAuthoSharePreference.getToken(context) : TencentAuthoSharePreference.getToken(context);
		String expires = platform == 1 ? SinaAuthoSharePreference.getExpires(context) : TencentAuthoSharePreference.getExpires(context);
		String saved = platform == 1 ? SinaAuthoSharePreference.getDateTime(context) : TencentAuthoSharePreference.getDateTime(context);
		if ("".equals(token) || "".equals(saved)) {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return format.parse(date).getTime() < format.parse(saved).getTime() + Long.parseLong(expires) * 1000;
		} catch (ParseException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Saves the drawable as the image to share, AppConfig.AppShareImageFile (PNG). */
	public static void saveImageToSDCard(Drawable drawable) {
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		File file = new File(AppConfig.AppShareImageFile);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Shows the saved share image, if there is one, in the image view. */
	public static void initShareImageView(ImageView imageView) {
		File file = new File(AppConfig.AppShareImageFile);
		if (file.exists()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
	}

	// ---------------------------------------------------------------- maps

	/**
	 * The coordinates of an address from the geocoding service beside the backend, or null when it
	 * knows none.
	 */
	public static LocationObject getAddressLatAndLongitude(String address) throws IOException, JSONException {
		URL url = new URL(new URL(Configure.getServiceURL()), "/maps/api/geocode/json?sensor=false&address="
				+ URLEncoder.encode(address, "UTF-8"));
		InputStream in = url.openStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			for (int n; (n = in.read(buf)) != -1;) {
				answer.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		JSONObject json = new JSONObject(answer.toString("UTF-8"));
		if (!"OK".equals(json.optString("status")) || json.getJSONArray("results").length() == 0) {
			return null;
		}
		JSONObject location = json.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		LocationObject locationObject = new LocationObject();
		locationObject.setAddress(address);
		locationObject.setLocationLat(location.getDouble("lat"));
		locationObject.setLocationLon(location.getDouble("lng"));
		return locationObject;
	}
}
