package cn.gardalio.server.model;

// 求租信息数据模型
public class Qiuzu {
	
}
