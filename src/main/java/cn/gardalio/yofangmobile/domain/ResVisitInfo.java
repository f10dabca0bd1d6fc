/*
 * Mutable record of one visited resource: a target type code, a targetId, an attributes string and
 * a boxed visit time.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 浏览过的资源，对应表resource_visit_list的一行
 */
public class ResVisitInfo {
	/**
	 * id has a setter but no getter, so it can be assigned but not read back through this class.
	 */
	private int id;
	private int target;
	private String targetId;
	private String attributes;
	/**
	 * Boxed Long, so it can be null; unboxing an unset value into a long throws
	 * NullPointerException.
	 */
	private Long visittime;

	public void setId(int id) {
		this.id = id;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public Long getVisittime() {
		return visittime;
	}

	public void setVisittime(Long visittime) {
		this.visittime = visittime;
	}
}
