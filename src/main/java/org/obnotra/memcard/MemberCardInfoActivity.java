/*
 * Loads one member card's details from a web service as XML, maps them into a MemberCardInfo
 * through reflection and lists them as title/content rows in a table. onCreateEx injects the
 * views, wires the back button and reads the "selectCard" extra, then runs the one task built with
 * the activity. In the background the task calls the service, parses the reply into a DOM, checks
 * the "data" root and its "0" result, and copies each pure-text child of the first "card" element
 * into the bean field with the same name. On the UI thread a loading overlay covers the screen
 * until the reply is handled, and then one row is added per entry derived from the bean and
 * SHOW_ORDER. getParentParam has to run before execute because the background step reads
 * selectCard.
 */
package org.obnotra.memcard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.obnotra.generic.R;
import org.obnotra.object.CardRelation;
import org.obnotra.object.MemberCardInfo;
import org.obnotra.util.CommonMethod;
import org.obnotra.util.async.AsyncTaskEx;
import org.obnotra.util.bean.BeanUtil;
import org.obnotra.util.extend.ActivityEx;
import org.obnotra.util.initializer.ComponentInitializer;
import org.obnotra.util.initializer.ViewId;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>会员卡信息</p>
 */
public class MemberCardInfoActivity extends ActivityEx {

    /**
     * The logger is named by the simple class name rather than the fully qualified one.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(MemberCardInfoActivity.class.getSimpleName());

    /**
     * fields of {@link MemberCardInfo} except result and message, {@link Field#setAccessible(boolean) made accessible}
     */
    private static final Map<String, Field> MEMBER_CARD_BEAN_INFO = introspectBean(MemberCardInfo.class);

    /**
     * {@link ViewGroup.LayoutParams} enables match {@link ViewGroup} content
     */
    private static final ViewGroup.LayoutParams MATCH_PARENT_LAYOUT = new ViewGroup.LayoutParams(
                                                                                       ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                       ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Message passed to error on every parse failure; when the result attribute is not "0", the
     * server's message attribute is appended after a newline.
     */
    private static final String DATA_PARSE_ERROR = "数据异常";

    /**
     * define the show order of properties of {@link MemberCardInfo}
     */
    private static final String[] SHOW_ORDER = new String[] { "cardFacadeCd",
                                                              "type",
                                                              "state",
                                                              "balance",
                                                              "cumulationMarking",
                                                              "tradeMarking",
                                                              "addmoneyTm",
                                                              "consumeUpgradeTime",
                                                              "registerDt",
                                                              "saleDate",
                                                              "invalidationDate",
                                                              "firstDate",
                                                              "lastDate",
                                                              "userId",
                                                              "cardName",
                                                              "idCard",
                                                              "address",
                                                              "mobilePhone",
                                                              "birthdate",
                                                              "mailAddress",
                                                              "phone",
                                                              "sex",
                                                              "avaiFlg",
                                                              "upgradePolicyCd",
                                                              "gradeDiscount" };
    @ViewId(R.id.title_lay_style2_backBt)
    private Button memberCardInfoBackBt;
    
    @ViewId(R.id.title_lay_style2_title)
    private TextView memberCardInfoTitleTv;

    /**
     * Starts empty, and onPostExecute appends one inflated row per displayed entry.
     */
    @ViewId(R.id.memberCardInfoDataTable)
    private TableLayout memberCardInfoDataTable;

    /**
     * selected member card passed from the parent activity
     */
    private CardRelation selectCard;

    /**
     * introspect the bean fields
     * 
     * @param beanType
     *            the bean to get fields info
     * @return
     *         the member fields
     */
    private static Map<String, Field> introspectBean(Class<?> beanType) {
        // A LinkedHashMap keeps the order of getDeclaredFields, which reflection does not fix; the
        // display order comes from SHOW_ORDER instead, so this map is only used for lookup by
        // name.
        final Map<String, Field> ret = new LinkedHashMap<String, Field>();
        final Field[] fields = beanType.getDeclaredFields();

        for (Field field : fields) {
            final String fieldName = field.getName();
            // result and message are skipped so that child elements with those names cannot
            // overwrite the values resolveData takes from the root's attributes.
            if ("result".equals(fieldName) || "message".equals(fieldName)) {
                continue;
            }

            // Lets Field.set write private fields; this runs once, when the class is initialised.
            field.setAccessible(true);
            ret.put(fieldName, field);
        }

        return ret;
    }

    /**
     * Built as a field initialiser, so each activity instance owns exactly one task, and
     * onCreateEx starts it; an AsyncTask instance can only be executed once.
     */
    private final AsyncTask<?, Integer, MemberCardInfo> asyncTask = new AsyncTaskEx<Object, Integer, MemberCardInfo>(this) {
        /**
         * <p>loading view</p>
         */
        private View loadingView;

        /**
         * <p>parent root view</p>
         */
        private ViewGroup memberCardInfoRoot;

        private Document parseDOM(final String data) throws ParserConfigurationException, IOException {
            Document document = null;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep entity references unexpanded and refuse DOCTYPE declarations where supported
            factory.setExpandEntityReferences(false);
            try {
                // This feature name is recognised by Xerces-style parsers; a parser that rejects
                // it only logs the rejection and still parses.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                LOGGER.debug("disallow-doctype-decl is not supported by the parser");
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            try {
                // Wraps the response string in a reader; a SAXException from malformed XML is
                // turned into error with DATA_PARSE_ERROR, while an IOException propagates to the
                // caller.
                document = builder.parse(new InputSource(new StringReader(data)));
            } catch (SAXException e) {
                document = error(DATA_PARSE_ERROR);
            }

            return document;
        }

        /**
         * <p>
         * resolve data to a bean
         * </p>
         * 
         * @param data
         *            源数据
         * @return bean
         */
        private MemberCardInfo resolveData(String data) throws ParserConfigurationException, IOException {
            // The bean is created first and filled field by field, so any tag that is missing or
            // skipped leaves its field at the default.
            final MemberCardInfo memberCardInfo = new MemberCardInfo();
            final Document dom = parseDOM(data);
            final Element root = dom.getDocumentElement();

            // The root element must be named "data"; any other name is reported through error.
            if (!"data".equals(root.getTagName())) {
                error(DATA_PARSE_ERROR);
            }

            // DOM getAttribute returns an empty string for an absent attribute, so result is never
            // null here, and an absent result fails the "0" check below.
            final String result = root.getAttribute("result");
            final String message = root.getAttribute("message");
            memberCardInfo.setResult(result);
            memberCardInfo.setMessage(message);

            if (!result.equals("0")) {
                LOGGER.error("the [result] element is not 0.");
                error(new StringBuilder(DATA_PARSE_ERROR).append("\n").append(message).toString());
            }

            final NodeList cards = root.getElementsByTagName("card");
            // Several cards produce only a warning and the first one is used; no card at all is
            // reported through error.
            if (cards.getLength() > 1) {
                LOGGER.warn("the [data] element contains more than one [card] element");
            } else if (cards.getLength() < 1) {
                LOGGER.error("the [data] element contains no [card] element");
                error(DATA_PARSE_ERROR);
            }

            final Node firstCard = cards.item(0);
            // item(0) returns null on an empty list, and instanceof is false for null, so the
            // empty case also lands here.
            if (!(firstCard instanceof Element)) {
                LOGGER.error("the [card] node is not an element");
                error(DATA_PARSE_ERROR);
            }

            final Element card = (Element) firstCard;
            final NodeList childNodes = card.getChildNodes();
            final int childNodesLength = childNodes.getLength();

            // Walks only the direct children of card, so nested elements are never visited on
            // their own.
            for (int i = 0; i < childNodesLength; i++) {
                final Node cardItem = childNodes.item(i);
                final String cardItemName = cardItem.getNodeName();

                // Skips the whitespace text nodes between child elements.
                if (!(cardItem instanceof Element)) {
                    LOGGER.trace("Ignoring the non-element node {}", cardItemName);
                    continue;
                }
                final Node cardItemValueNode = cardItem.getFirstChild();
                // Accepts an element whose only child is a text node, which includes CDATA
                // sections because they extend Text. For example, <balance>12.50</balance> sets
                // balance to "12.50", while <address/> has no first child and is skipped with a
                // warning.
                if (cardItem.getChildNodes().getLength() <= 1
                    && cardItemValueNode instanceof Text) {
                    final String cardItemValue = cardItemValueNode.getNodeValue();
                    // The tag name must equal a field name exactly; unknown tags and the excluded
                    // result and message are logged and skipped.
                    final Field cardItemField = MEMBER_CARD_BEAN_INFO.get(cardItemName);
                    if (cardItemField == null) {
                        LOGGER.warn("{} cannot find in mapping POJO", cardItemName);
                        continue;
                    }

                    try {
                        // Always writes a String; a field of any other type throws
                        // IllegalArgumentException, which is caught and logged so the remaining
                        // tags are still mapped.
                        cardItemField.set(memberCardInfo, cardItemValue);
                    } catch (IllegalArgumentException e) {
                        LOGGER.warn("type mismatch {} cannot fill, expect [{}], acutual [{}]",
                                    cardItemName,
                                    cardItemField.getType(),
                                    cardItemValue.getClass());
                    } catch (IllegalAccessException e) {
                        LOGGER.error("Cannot access {}", cardItemName);
                    }
                } else {
                    LOGGER.warn("The node {} is not a pure text node, value not get", cardItemName);
                }
            }

            return memberCardInfo;
        }

        @Override
        protected MemberCardInfo doInBackground(Object... params) throws Exception {
            // selectCard is read from the intent in getParentParam, so execute must not run before
            // that.
            if (selectCard == null) {
                LOGGER.error("selectCard or selectCinema is null");
                throw new IllegalStateException("Required argument is null");
            }

            // The service's return value is turned into text with toString and handed to
            // resolveData as XML.
            final Object qryMemberCardInfo = WebService.qryMemberCardInfo(selectCard.getCinemaLinkId(),
                                                                          selectCard.getCardFacadeCd(),
                                                                          selectCard.getCardPass());
            final String result = qryMemberCardInfo.toString();
            LOGGER.debug("Response from [qryMemberCardInfo] : {}", result);

            return resolveData(result);
        }

        @Override
        protected void onPreExecute() {
            // Inflated without a parent, then added to the root layout with MATCH_PARENT and
            // brought to the front so it covers the content while loading.
            loadingView = LayoutInflater.from(MemberCardInfoActivity.this)
                                        .inflate(R.layout.loading, null);
            memberCardInfoRoot = (ViewGroup) MemberCardInfoActivity.this.findViewById(R.id.memberCardInfoRootLayout);
            memberCardInfoRoot.addView(loadingView, MATCH_PARENT_LAYOUT);
            memberCardInfoRoot.bringChildToFront(loadingView);
        }

        @Override
        protected void onPostExecute(MemberCardInfo result) {
            // The overlay comes off before rows are added, so the table is visible once it fills.
            memberCardInfoRoot.removeView(loadingView);

            // Each entry of this map, built from the result and SHOW_ORDER, becomes one inflated
            // row, with the key as the title and the value as the content.
            final Map<String, String> dataPairs = BeanUtil.parseBeanContent(result, SHOW_ORDER);

            for (Map.Entry<String, String> dataItem : dataPairs.entrySet()) {
                final View cardItemView = LayoutInflater.from(MemberCardInfoActivity.this)
                                                        .inflate(R.layout.member_card_info_item, null);
                final TextView itemTitle = (TextView) cardItemView.findViewById(R.id.memberCardInfoItemTitle);
                final TextView itemContent = (TextView) cardItemView.findViewById(R.id.memberCardInfoItemContent);

                itemTitle.setText(dataItem.getKey());

                // Only the row with this exact title is reformatted; every other row shows its
                // value unchanged.
                if (dataItem.getKey().equals("可用余额")) {
                    // 计算可用余额
                    String upgradePolicyCd = result.getUpgradePolicyCd();
                    // Round-trips through BigDecimal so the shown text is its canonical form; for
                    // example, "0100.5" becomes "100.5".
                    String balance = new BigDecimal(dataItem.getValue()).toString();
                    String value = new StringBuilder(balance).toString();
                    String gradeDiscount = result.getGradeDiscount();
                    // When upgradePolicyCd is "5", the value shown is computeDiscountBalance of
                    // the balance and gradeDiscount, normalised through BigDecimal and followed by
                    // the suffix character.
                    if (upgradePolicyCd != null && upgradePolicyCd.equals("5")) {
                        String newBalance = new BigDecimal(CommonMethod.computeDiscountBalance(
                                                                                               balance,
                                                                                               gradeDiscount)).toString();
                        value = new StringBuilder(newBalance).append("点").toString();
                    }
                    itemContent.setText(new StringBuilder(value).toString());
                } else {
                    itemContent.setText(dataItem.getValue());
                }

                // Rows are appended in the map's iteration order, below any rows the layout
                // already contains.
                memberCardInfoDataTable.addView(cardItemView);
            }
        }
    }.toAsyncTask();

    @Override
    public void onCreateEx(Bundle savedInstanceState) {
        super.onCreateEx(savedInstanceState);
        // Sets the layout whose ids the @ViewId fields name, before initializeFields runs on the
        // next lines.
        setContentView(R.layout.member_card_info);

        ComponentInitializer.initializeFields(this);
        memberCardInfoTitleTv.setText(getResources().getString(R.string.member_card_info));

        this.initComponents();
        // Must come before execute on the next line, because doInBackground throws
        // IllegalStateException when selectCard is null.
        this.getParentParam();

        this.asyncTask.execute();
    }

    private void initComponents() {
        memberCardInfoBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberCardInfoActivity.this.finish();
            }
        });
    }

    /* get params passed by the parent activity */
    private void getParentParam() {
        Intent intent = getIntent();
        // Same key that MemberCardCenterActivity uses when it opens this screen; a missing extra
        // yields null, which the background step rejects.
        selectCard = (CardRelation) intent.getSerializableExtra("selectCard");
    }
}
