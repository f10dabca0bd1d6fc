/*
 * Holds one deal step as a status code, text content, a list of Postil entries and a long date,
 * and turns the status code into its Chinese label.
 */
package cn.gardalio.server.model.cloud;

import java.util.List;

public class DealRemark {
	
	private int dealStatus;
	private String dealContent;
	private List<Postil> postils;
	private long dealDate;
	public int getDealStatus() {
		return dealStatus;
	}
	public void setDealStatus(int dealStatus) {
		this.dealStatus = dealStatus;
	}
	public String getDealContent() {
		return dealContent;
	}
	public void setDealContent(String dealContent) {
		this.dealContent = dealContent;
	}
	public List<Postil> getPostils() {
		return postils;
	}
	/**
	 * The list is kept by reference, and the no-argument constructor leaves it null.
	 */
	public void setPostils(List<Postil> postils) {
		this.postils = postils;
	}
	public long getDealDate() {
		return dealDate;
	}
	public void setDealDate(long dealDate) {
		this.dealDate = dealDate;
	}
	public DealRemark() {
		super();
	}
	public DealRemark(int dealStatus, String dealContent, List<Postil> postils,
			long dealDate) {
		super();
		this.dealStatus = dealStatus;
		this.dealContent = dealContent;
		this.postils = postils;
		this.dealDate = dealDate;
	}
	
	 /**
	  * Maps codes 1 to 10 to labels; any other code, including the default 0, returns the empty
	  * string. Example: dealStatus 6 returns the signing label.
	  */
	 public String toStringdealStatus(){
		 String s="";
		 switch (dealStatus) {
		case 1:
			s="报备";
			break;
		case 2:
			s="配单";
			break;
		case 3:
			s="预约";
			break;
		case 4:
			s="看房";
			break;
		case 5:
			s="加入有房VIP";
			break;
		case 6:
			s="签约";
			break;
		case 7:
			s="结佣";
			break;
		case 8:
			s="跟进";
			break;
		case 9:
			s="房间提醒";
			break;
		case 10:
			s="房间过期提示";
			break;

		default:
			break;
		}
		 
		 return s;
	 }
	

}
