/*
 * Serializable holder for one film's details as text, plus lists of posters, show dates, formats
 * and IMAX entries. It has no logic, and each accessor reads or replaces its field as stored.
 */
package org.obnotra.object;

import java.io.Serializable;
import java.util.List;

/**
 * 影片信息. dimensional and imax are plain text (imax "1" = IMAX); the *Contained lists hold
 * the dates and formats the film is shown in.
 */
public class Film implements Serializable {
	
	/**
	 * Kept fixed so serialized Film objects stay compatible as long as the fields do.
	 */
	private static final long serialVersionUID = 1L;
	
	private String result; // 状态
	private String id; // 影片号
	private String name; // 片名
	private String type; // 类型
	private String director; // 导演
	private String player; // 演员
	private String language; // 语言
	/**
	 * dimensional is one text value for the film, while dimensionalContained lists the formats
	 * shown; the two are set separately and nothing keeps them in step.
	 */
	private String dimensional; // 制式
	/**
	 * Compare as a string: "1".equals(getImax()) also handles a null value.
	 */
	private String imax; // IMAX
	/**
	 * Duration and release date stay as unparsed text, and this class does not check their format.
	 */
	private String duration; // 片长
	private String dateIn; // 上映日期
	private String introduction; // 简介
	/**
	 * The list fields stay null until set, and their element types must be serializable for a Film
	 * to serialize.
	 */
	private List<PictureLink> pictureLinks; // 海报
	private List<ShowDate> showDateContained; // 放映日期
	private List<Dimensional> dimensionalContained; // 放映制式
	private List<Imax> imaxContained; // IMAX场次
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getDirector() {
		return director;
	}
	
	public void setDirector(String director) {
		this.director = director;
	}
	
	public String getPlayer() {
		return player;
	}
	
	public void setPlayer(String player) {
		this.player = player;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getDimensional() {
		return dimensional;
	}
	
	public void setDimensional(String dimensional) {
		this.dimensional = dimensional;
	}
	
	public String getImax() {
		return imax;
	}
	
	public void setImax(String imax) {
		this.imax = imax;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public String getDateIn() {
		return dateIn;
	}
	
	public void setDateIn(String dateIn) {
		this.dateIn = dateIn;
	}
	
	public String getIntroduction() {
		return introduction;
	}
	
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
	public List<PictureLink> getPictureLinks() {
		return pictureLinks;
	}
	
	public void setPictureLinks(List<PictureLink> pictureLinks) {
		this.pictureLinks = pictureLinks;
	}
	
	/**
	 * Returns the stored list itself, so changes made through it show in this Film.
	 */
	public List<ShowDate> getShowDateContained() {
		return showDateContained;
	}
	
	public void setShowDateContained(List<ShowDate> showDateContained) {
		this.showDateContained = showDateContained;
	}
	
	public List<Dimensional> getDimensionalContained() {
		return dimensionalContained;
	}
	
	public void setDimensionalContained(List<Dimensional> dimensionalContained) {
		this.dimensionalContained = dimensionalContained;
	}
	
	public List<Imax> getImaxContained() {
		return imaxContained;
	}
	
	public void setImaxContained(List<Imax> imaxContained) {
		this.imaxContained = imaxContained;
	}
	
}
