/*
 * Reads the XML replies of the goods-sale endpoints of WebService. The goods-class query walks the
 * reply itself and takes the text of each goodsClass element. The goods and hold queries reuse
 * MemberDataParser.parse, which maps item attributes to String fields, and then add header values
 * and defaults. holdDetail serves three callers and keeps only the first holdDetail element.
 */
package org.obnotra.util.dataparser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.obnotra.object.Good;
import org.obnotra.object.Goods;
import org.obnotra.object.GoodsClass;
import org.obnotra.object.GoodsClasses;
import org.obnotra.object.GoodsHoldDetail;
import org.obnotra.object.Message;
import org.obnotra.webservice.WebService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 卖品相关接口的返回数据解析。
 */
public class PosDataParser {
    private static final Logger LOGGER = LoggerFactory.getLogger("PosDataParser");

    public static GoodsClasses qryPosGoodsClass(String cinemaId, String cinemaLinkId)
            throws XmlPullParserException, IOException {
        Object resultData = WebService.qryPosGoodsClass(cinemaId, cinemaLinkId);
        LOGGER.debug("Response from [qryPosGoodsClass] : {}", resultData);

        GoodsClasses goodsClasses = new GoodsClasses();
        List<GoodsClass> goodsClassList = new ArrayList<GoodsClass>();
        XmlPullParser parser = Xml.newPullParser();
        StringReader read = new StringReader(resultData.toString());
        try {
            parser.setInput(read);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // If several data elements appear, the last one's result and message stay.
                if ("data".equals(parser.getName())) {
                    goodsClasses.setResult(parser.getAttributeValue(null, "result"));
                    goodsClasses.setMessage(parser.getAttributeValue(null, "message"));
                } else if ("goodsClass".equals(parser.getName())) {
                    GoodsClass goodsClass = new GoodsClass();
                    // nextText() takes the element's text and moves past its end tag; a goodsClass
                    // with nested elements makes it throw.
                    goodsClass.setGoodsClass(parser.nextText());
                    goodsClassList.add(goodsClass);
                }
            }
        } finally {
            read.close();
        }
        // The list is set after parsing, so the returned GoodsClasses always has a list, which is
        // empty when no goodsClass element came back.
        goodsClasses.setGoodsClassList(goodsClassList);
        return goodsClasses;
    }

    /**
     * 某分类的商品，每个商品的选中数量初始为 0。
     */
    public static Goods qryPosGoods(String cinemaId, String cinemaLinkId, String cardFacadeCd, String goodsClass)
            throws XmlPullParserException, IOException {
        Message head = new Message();
        List<Good> listGoods = MemberDataParser.parse(WebService.qryPosGoods(cinemaId, cinemaLinkId, cardFacadeCd,
                goodsClass), "qryPosGoods", "good", Good.class, head);
        // parse writes only String fields, so the selected count is set to 0 explicitly for each
        // good before the list is handed out.
        for (Good good : listGoods) {
            good.setSelectNum(0);
        }
        Goods goods = new Goods();
        goods.setResult(head.getResult());
        goods.setMessage(head.getMessage());
        // The cinema ids come from the arguments, not from the reply.
        goods.setCinemaId(cinemaId);
        goods.setCinemaLinkId(cinemaLinkId);
        goods.setListGoods(listGoods);
        return goods;
    }

    /**
     * 会员价查询，totalDiscount 为会员价总计。
     */
    public static GoodsHoldDetail qryPosHoldPrice(String cinemaId, String cinemaLinkId, String phoneUserName,
            String goodsIdList, String goodsCountList, String goodsPriceList, String cardFacadeCd)
            throws XmlPullParserException, IOException {
        return holdDetail(WebService.qryPosHoldPrice(cinemaId, cinemaLinkId, phoneUserName, goodsIdList,
                goodsCountList, goodsPriceList, cardFacadeCd), "qryPosHoldPrice");
    }

    /**
     * 会员卡购买卖品，返回订货单号 id 和取货密码 pass。
     */
    public static GoodsHoldDetail fixPosMemberCardHold(String cinemaId, String cinemaLinkId, String phoneUserName,
            String goodsIdList, String goodsCountList, String goodsPriceList, String goodsCreditList,
            String goodsAmountList, String cardFacadeCd, String cardPass, String token)
            throws XmlPullParserException, IOException {
        return holdDetail(WebService.fixPosMemberCardHold(cinemaId, cinemaLinkId, phoneUserName, goodsIdList,
                goodsCountList, goodsPriceList, goodsCreditList, goodsAmountList, cardFacadeCd, cardPass, token),
                "fixPosMemberCardHold");
    }

    /**
     * 解析下单结果（也用于支付完成后 fixPosHold 操作的返回）。
     */
    public static GoodsHoldDetail fixPosMemberCardHoldParser(String result) throws XmlPullParserException, IOException {
        // Unlike the other calls, this one takes a reply the caller already has and makes no
        // web-service request; fixPosHold is only the name used in the debug log.
        return holdDetail(result, "fixPosHold");
    }

    private static GoodsHoldDetail holdDetail(Object resultData, String method)
            throws XmlPullParserException, IOException {
        Message head = new Message();
        List<GoodsHoldDetail> details = MemberDataParser.parse(resultData, method, "holdDetail",
                GoodsHoldDetail.class, head);
        // Only the first holdDetail counts; with none, a new bean is returned so that callers can
        // always read result and message from it.
        GoodsHoldDetail detail = details.isEmpty() ? new GoodsHoldDetail() : details.get(0);
        detail.setResult(head.getResult());
        detail.setMessage(head.getMessage());
        return detail;
    }
}
