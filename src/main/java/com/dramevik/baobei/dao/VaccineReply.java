/*
 * A fixed value for one comment on a vaccine page. The constructor takes its four strings in field
 * order and getters read them back unchanged. There are no setters, so an entry is rebuilt rather
 * than edited.
 */
package com.dramevik.baobei.dao;

/**
 * One comment on a vaccine page: (upic, uname, createtime, content).
 */
public class VaccineReply {
	private String upic;
	private String uname;
	private String createtime;
	private String content;
	public VaccineReply(String upic, String uname, String createtime,
			String content) {
		super();
		this.upic = upic;
		this.uname = uname;
		this.createtime = createtime;
		this.content = content;
	}
	public String getUpic() {
		return upic;
	}
	public String getUname() {
		return uname;
	}
	public String getCreatetime() {
		return createtime;
	}
	public String getContent() {
		return content;
	}
}
