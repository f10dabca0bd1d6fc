package cn.gardalio.yofangmobile.parser;

import org.json.JSONException;

/**
 * 解析器基础接口
 *
 * @param <T>
 *            解析最终返回值封装的对象信息
 */
public abstract class BaseParser<T> {
	/**
	 * 解析方法，输入输出都可以自定义（通用性解析，如果特殊性 自己实现）
	 *
	 * @param returnJsonStr
	 *            服务器端返回的JSON字符串
	 * @return 返回数据模型结果
	 * @throws JSONException
	 *             读取返回值错误时抛出异常
	 */
	public abstract T parseJSON(String returnJsonStr) throws JSONException;

}
