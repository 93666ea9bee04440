/*
 * Maps a body-constitution label from Chinese medicine to fixed descriptive text. getInfo gathers
 * the five private lookups (build, temperament, common signs, adaptability and illness tendencies)
 * into one map, and getPercent returns a numeric string for the same label. Each lookup tests the
 * argument against the same nine labels with exact string equality. The labels must match in full,
 * including the "体质" suffix. Nothing here changes after class load, and TIZHI_ARRAY lists those
 * nine labels behind one extra first entry.
 */
package com.eltevik.club.client.utils;

import java.util.HashMap;
import java.util.Map;

public class TiZhiUtil {

    /**
     * The first entry "全部体质" has no branch in any lookup. Passing it to getInfo yields five null
     * values, and passing it to getPercent yields null.
     */
    public static final String[] TIZHI_ARRAY = new String[]{
            "全部体质",
            "阳虚体质",
            "阴虚体质",
            "气虚体质",
            "痰湿体质",
            "湿热体质",
            "血瘀体质",
            "特禀体质",
            "气郁体质",
            "平和体质",
    };


    /**
     * Builds a new HashMap on each call. All five keys are always present, even for an unknown or
     * null label; in that case every value is null, which HashMap allows. Example: "平和体质" maps
     * "xingti" to "形体匀称健壮。".
     */
    public static Map<String,String> getInfo(String tizhi){
        Map<String, String> result = new HashMap<>();
        result.put("xingti", getXingTi(tizhi));
        result.put("xinli", getXinLi(tizhi));
        result.put("changjian", getChangJian(tizhi));
        result.put("shiying", getShiYing(tizhi));
        result.put("fabing", getFaBing(tizhi));

        return result;
    }

    /**
     * Returns a string, so callers must parse it to get a number. The nine values add up to
     * exactly 100.00 (7.9 + 8.89 + 12.71 + 6.28 + 9.88 + 7.95 + 4.91 + 8.73 + 32.75). Any other
     * input returns null, including null or "阳虚" without the suffix.
     */
    public static String getPercent(String tizhi){
        String result = null;
        // Calling equals on the literal means a null argument does not throw; it fails every test
        // and falls through to the null default.
        if ("阳虚体质".equals(tizhi)) {
            result = "7.9";
        }else if ("阴虚体质".equals(tizhi)) {
            result = "8.89";
        }else if ("气虚体质".equals(tizhi)) {
            result = "12.71";
        }else if ("痰湿体质".equals(tizhi)) {
            result = "6.28";
        }else if ("湿热体质".equals(tizhi)){
            result = "9.88";
        }else if ("血瘀体质".equals(tizhi)) {
            result = "7.95";
        }else if ("特禀体质".equals(tizhi)) {
            result = "4.91";
        }else if ("气郁体质".equals(tizhi)) {
            result = "8.73";
        }else if ("平和体质".equals(tizhi)) {
            result = "32.75";
        }
        return result;
    }


    /**
     * All five private lookups share this shape: an if-else chain over the nine labels with null
     * as the default. A new label needs a branch here, in the other four lookups and in
     * getPercent; otherwise getInfo returns null for each field it lacks.
     */
    private static String getXingTi(String tizhi) {
        String result = null;
        if ("阳虚体质".equals(tizhi)){
            result = "肌肉松软不实。";
        }else if ("阴虚体质".equals(tizhi)){
            result = "体形变瘦。";
        }else if ("气虚体质".equals(tizhi)){
            // The text is the same as in the 阳虚体质 branch. The two labels differ only in the other
            // lookups.
            result = "肌肉松软不实。";
        }else if ("痰湿体质".equals(tizhi)){
            result = "体型微胖，腹部肥满松软。";
        }else if ("湿热体质".equals(tizhi)){
            result = "形体中等或偏瘦。";
        }else if ("血瘀体质".equals(tizhi)){
            result = "胖瘦均见。";
        }else if ("特禀体质".equals(tizhi)){
            result = "过敏体质者一般无特殊；先天禀赋异常者或有畸形，或有生理缺陷。";
        }else if ("气郁体质".equals(tizhi)){
            result = "形体瘦者为多。";
        }else if ("平和体质".equals(tizhi)){
            result = "形体匀称健壮。";
        }
        return result;
    }

    private static String getXinLi(String tizhi) {
        String result = null;
        if ("阳虚体质".equals(tizhi)){
            result = "性格多沉静、内向。";
        }else if ("阴虚体质".equals(tizhi)){
            result = "性情急躁，外向好动，活泼。";
        }else if ("气虚体质".equals(tizhi)){
            result = "性格内向，不喜冒险。";
        }else if ("痰湿体质".equals(tizhi)){
            result = "性格偏温和、稳重，多善于忍耐。";
        }else if ("湿热体质".equals(tizhi)){
            result = "容易心烦急躁。";
        }else if ("血瘀体质".equals(tizhi)){
            result = "易烦，健忘。";
        }else if ("特禀体质".equals(tizhi)){
            result = "随禀质不同情况各异。";
        }else if ("气郁体质".equals(tizhi)){
            result = "性格内向不稳定、敏感多虑。";
        }else if ("平和体质".equals(tizhi)){
            result = "性格随和开朗。";
        }
        return result;
    }

    private static String getChangJian(String tizhi) {
        String result = null;
        if ("阳虚体质".equals(tizhi)){
            result = "平素畏冷，手足不温，喜热饮食，精神不振，舌淡胖嫩，脉沉迟。";
        }else if ("阴虚体质".equals(tizhi)){
            result = "手足心热，口燥咽干，鼻微干，喜冷饮，大便干燥，舌红少津，脉细数。";
        }else if ("气虚体质".equals(tizhi)){
            result = "平素语音低弱，气短懒言，容易疲乏，精神不振，易出汗，舌淡红，舌边有齿痕，脉弱。";
        }else if ("痰湿体质".equals(tizhi)){
            result = "面部皮肤油脂较多，多汗且粘，胸闷，痰多，扪黏腻或甜，喜食肥甘甜黏，苔腻，脉滑。";
        }else if ("湿热体质".equals(tizhi)){
            result = "面垢油光，易生痤疮，口苦口干，身重困倦，大便粘滞不畅或燥结，小便短黄，男性易阴囊潮湿，女性易带下增多，舌质偏红，苔黄腻，脉滑数。";
        }else if ("血瘀体质".equals(tizhi)){
            result = "肤色晦暗，色素沉着，容易出现瘀斑，口唇暗淡，舌暗或有瘀点，舌下络脉紫暗或增粗，脉涩。";
        }else if ("特禀体质".equals(tizhi)){
            result = "过敏体质者常见哮喘、风团、烟痒、鼻塞、喷嚏等；患遗传疾病或者有垂直遗传、先天性、家族性特征；患胎传疾病者具有母体影响胎儿个体生长发育及相关疾病特征。";
        }else if ("气郁体质".equals(tizhi)){
            result = "神情抑郁，情感脆弱，烦闷不乐，舌淡红，苔薄白，脉弦。";
        }else if ("平和体质".equals(tizhi)){
            result = "面色、肤色润泽，头发稠密有光泽，目光有神，鼻色明润，嗅觉通利，唇色红润，不易疲劳，精力充沛，耐受寒热，睡眠良好，胃纳佳，二便正常，舌色淡红，苔薄白，脉和缓有力。";
        }
        return result;
    }

    private static String getShiYing(String tizhi) {
        String result = null;
        if ("阳虚体质".equals(tizhi)){
            result = "耐夏不耐冬，易感风、寒、湿邪。";
        }else if ("阴虚体质".equals(tizhi)){
            result = "耐冬不耐夏，不耐受暑、热、燥邪";
        }else if ("气虚体质".equals(tizhi)){
            result = "不耐受风、寒、暑、湿邪。";
        }else if ("痰湿体质".equals(tizhi)){
            result = "对梅雨季节及湿重环境适应能力差。";
        }else if ("湿热体质".equals(tizhi)){
            result = "对夏末秋初湿热气候，湿重活气温偏高环境较难适应。";
        }else if ("血瘀体质".equals(tizhi)){
            result = "不耐受寒邪。";
        }else if ("特禀体质".equals(tizhi)){
            result = "适应能力差，如过敏体质者对易致过敏季节适应能力差，易引发宿疾。";
        }else if ("气郁体质".equals(tizhi)){
            result = "对精神刺激适应能力较差；不适应阴雨天气。";
        }else if ("平和体质".equals(tizhi)){
            result = "对自然环境和社会适应能力较强。";
        }
        return result;
    }

    private static String getFaBing(String tizhi) {
        String result = null;
        if ("阳虚体质".equals(tizhi)){
            result = "易患痰饮、肿胀、泄泻等病；感邪易从寒化。";
        }else if ("阴虚体质".equals(tizhi)){
            result = "易患虚劳，失精，不寐等病；感邪易从热化";
        }else if ("气虚体质".equals(tizhi)){
            result = "易患感冒、内脏下垂等病；病后康复缓慢。";
        }else if ("痰湿体质".equals(tizhi)){
            result = "易患消渴、中风、胸痹等病。";
        }else if ("湿热体质".equals(tizhi)){
            result = "易患疮疖、黄疸、热淋等病。";
        }else if ("血瘀体质".equals(tizhi)){
            result = "易患癥瘕及痛证，血证等。";
        }else if ("特禀体质".equals(tizhi)){
            result = "过敏体质者易患哮喘、荨麻疹、花粉症及药物过敏等；遗传性疾病如血友病、先天愚型等；胎传性疾病如五迟(立迟、行迟、发迟、齿迟和语迟)、五软(头软、项软、手足软、肌肉软、口软)解颅、胎惊等。";
        }else if ("气郁体质".equals(tizhi)){
            result = "易患脏躁、梅核气、百合病及郁证等。";
        }else if ("平和体质".equals(tizhi)){
            result = "平素患病较少。";
        }
        return result;
    }


}
