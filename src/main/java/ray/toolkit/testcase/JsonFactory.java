package ray.toolkit.testcase;

/**
 * 提供JSON对象的序列化以及反序列化接口
 *
 */
public interface JsonFactory {
    /**
     * 将JSON字符串转换生成指定对象
     * @param json 待转换的JSON串
     * @param cls 结果类型
     * @return 生成的对象
     */
    public <T> T fromJson(String json, Class<T> cls);

    /**
     * 将对象转化为JSON字符串（序列化）
     * @param obj 待转换的对象
     * @return 生成的JSON串
     */
    public String toJson(Object obj);
}
