package cn.gardalio.yofangmobile.domain;

/**
 * 
 * 合作相关图片信息
 * 
 * 
 */
public class CooperationImage {
	/**
	 * Four image sizes, each with an Absolute field and a Url field. They are stored separately,
	 * setting one never fills the other, and all start null.
	 */
	private String smallAbsolute;
	/**
	 * The spelling "recomend" also appears in the accessor names. Renaming the field means
	 * renaming getRecomendAbsolute and setRecomendAbsolute as well.
	 */
	private String recomendAbsolute;
	private String bigAbsolute;
	private String sourceAbsolute;
	/**
	 * The Url fields are not in the same order as the Absolute fields. Match them by name, not by
	 * position.
	 */
	private String smallUrl;
	private String recomendUrl;
	private String sourceUrl;
	private String bigUrl;

	/**
	 * @return the smallAbsolute
	 */
	public String getSmallAbsolute() {
		return smallAbsolute;
	}

	/**
	 * @param smallAbsolute
	 *            the smallAbsolute to set
	 */
	public void setSmallAbsolute(String smallAbsolute) {
		this.smallAbsolute = smallAbsolute;
	}

	/**
	 * @return the recomendAbsolute
	 */
	public String getRecomendAbsolute() {
		return recomendAbsolute;
	}

	/**
	 * @param recomendAbsolute
	 *            the recomendAbsolute to set
	 */
	public void setRecomendAbsolute(String recomendAbsolute) {
		this.recomendAbsolute = recomendAbsolute;
	}

	/**
	 * @return the bigAbsolute
	 */
	public String getBigAbsolute() {
		return bigAbsolute;
	}

	/**
	 * @param bigAbsolute
	 *            the bigAbsolute to set
	 */
	public void setBigAbsolute(String bigAbsolute) {
		this.bigAbsolute = bigAbsolute;
	}

	/**
	 * @return the sourceAbsolute
	 */
	public String getSourceAbsolute() {
		return sourceAbsolute;
	}

	/**
	 * @param sourceAbsolute
	 *            the sourceAbsolute to set
	 */
	public void setSourceAbsolute(String sourceAbsolute) {
		this.sourceAbsolute = sourceAbsolute;
	}

	/**
	 * @return the smallUrl
	 */
	public String getSmallUrl() {
		return smallUrl;
	}

	/**
	 * @param smallUrl
	 *            the smallUrl to set
	 */
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	/**
	 * @return the recomendUrl
	 */
	public String getRecomendUrl() {
		return recomendUrl;
	}

	/**
	 * @param recomendUrl
	 *            the recomendUrl to set
	 */
	public void setRecomendUrl(String recomendUrl) {
		this.recomendUrl = recomendUrl;
	}

	/**
	 * @return the sourceUrl
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * @param sourceUrl
	 *            the sourceUrl to set
	 */
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	/**
	 * @return the bigUrl
	 */
	public String getBigUrl() {
		return bigUrl;
	}

	/**
	 * @param bigUrl
	 *            the bigUrl to set
	 */
	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}
}
