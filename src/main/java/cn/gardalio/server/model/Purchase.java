package cn.gardalio.server.model;

// 采购信息数据模型
public class Purchase {
	
}
