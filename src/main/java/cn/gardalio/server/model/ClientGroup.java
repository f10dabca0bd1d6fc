/*
 * Describes a chat group as stored by the server. It pairs its own record id with the settings of
 * the matching group on the messaging service: name, description, manager, member list,
 * visibility, size limit, approval and members-only flags. It also keeps an image address and two
 * timestamp strings. It is a plain mutable bean with no logic, and nothing here checks that the
 * fields agree with one another.
 */
package cn.gardalio.server.model;

import java.util.List;

public class ClientGroup {
	/**
	 * _id 
	 * group_em_Id 环信group id 
	 * imageUrl 图片地址 
	 * group_em_description 环信 group描述 
	 * group_em_name group名称 
	 * group_em_public 公有 
	 * group_em_userIds 群用户IDS 
	 * createDate 创建时间 
	 * updateTime 更新时间
	 * */
	private String _id ;
	private String group_em_manager;
	private String group_em_name;
	private String group_em_Id;
	/**
	 * The setter stores the caller's list and the getter hands back the same list without copying
	 * it, so a change made through either one shows in this group.
	 */
	private List<String> group_em_userIds;
	private String imageUrl;
	private String group_em_description;
	/**
	 * Flags and counts are primitives, so a group built without them holds false and 0, and an
	 * unset value cannot be told apart from an explicit false or 0.
	 */
	private boolean group_em_public;
	private int group_em_maxusers;
	private boolean group_em_approval;
	private int group_em_affiliations;
	private boolean group_em_membersonly;
	/**
	 * Both times are strings with no format enforced here, so sorting them as text gives time
	 * order only if every writer uses one fixed-width format.
	 */
	private String createDate;
	private String updateTime;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getGroup_em_manager() {
		return group_em_manager;
	}
	public void setGroup_em_manager(String group_em_manager) {
		this.group_em_manager = group_em_manager;
	}
	public String getGroup_em_name() {
		return group_em_name;
	}
	/**
	 * Some setter parameters are named differently from their fields, but each setter writes the
	 * field its method name refers to.
	 */
	public void setGroup_em_name(String groupName) {
		this.group_em_name = groupName;
	}
	public String getGroup_em_Id() {
		return group_em_Id;
	}
	public void setGroup_em_Id(String groupId) {
		this.group_em_Id = groupId;
	}
	public List<String> getGroup_em_userIds() {
		return group_em_userIds;
	}
	public void setGroup_em_userIds(List<String> group_em_userIds) {
		this.group_em_userIds = group_em_userIds;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getGroup_em_description() {
		return group_em_description;
	}
	public void setGroup_em_description(String group_em_description) {
		this.group_em_description = group_em_description;
	}
	public boolean isGroup_em_public() {
		return group_em_public;
	}
	public void setGroup_em_public(boolean group_em_public) {
		this.group_em_public = group_em_public;
	}
	public int getGroup_em_maxusers() {
		return group_em_maxusers;
	}
	public void setGroup_em_maxusers(int group_em_maxusers) {
		this.group_em_maxusers = group_em_maxusers;
	}
	public boolean isGroup_em_approval() {
		return group_em_approval;
	}
	public void setGroup_em_approval(boolean group_em_approval) {
		this.group_em_approval = group_em_approval;
	}
	public int getGroup_em_affiliations() {
		return group_em_affiliations;
	}
	public void setGroup_em_affiliations(int group_em_affiliations) {
		this.group_em_affiliations = group_em_affiliations;
	}
	public boolean isGroup_em_membersonly() {
		return group_em_membersonly;
	}
	public void setGroup_em_membersonly(boolean group_em_membersonly) {
		this.group_em_membersonly = group_em_membersonly;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
}
