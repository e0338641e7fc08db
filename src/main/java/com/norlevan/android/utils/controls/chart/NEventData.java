/*
 * Holds one chart event as a mutable record. It keeps the data point (x, y), its on-screen point,
 * a drawn bounding box, a selection flag, a label, two type fields, measured distance and losses,
 * a sequence number and a DecisionFlag result. The on-screen point uses -1 to mean not placed: the
 * constructor and clearDraw set it, and isDraw tests it. Fields the constructor does not set keep
 * Java defaults of 0.
 */
package com.norlevan.android.utils.controls.chart;

public class NEventData {
	protected float x;
	protected float y;
	/**
	 * A value of -1 in either drawX or drawY makes isDraw return false.
	 */
	protected float drawX;
	protected float drawY;
	/**
	 * type (byte) and eventType (int) are separate fields. The constructor sets type to 0 and
	 * leaves eventType at 0.
	 */
	protected byte type;
	protected String label;
	protected boolean selected;
	protected float distance;				//距离
	protected float averageLoss;			//平均损耗
	protected float spliceLoss;				//熔接损耗
	protected float returnLoss;				//反射
	protected float linkLoss;				//链接损耗
	protected int eventType;				// 事件类型
	/**
	 * The box edges are not set by the constructor and are not reset by clearDraw.
	 */
	protected float drawLeft;
	protected float drawTop;
	protected float drawRight;
	protected float drawBottom;
	protected int number;
	/**
	 * Starts as None (-1) until a decision is stored.
	 */
	protected DecisionFlag resultFlag;

	public NEventData() {
		super();
		setX(0);
		setY(0);
		setDrawX(-1);
		setDrawY(-1);
		setSelected(false);
		setType((byte) 0);
		setLabel("");
		setResultFlag(DecisionFlag.None);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getDrawX() {
		return drawX;
	}

	public void setDrawX(float drawX) {
		this.drawX = drawX;
	}

	public float getDrawY() {
		return drawY;
	}

	public void setDrawY(float drawY) {
		this.drawY = drawY;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Only the draw point is reset, while the box edges and selection flag keep their values.
	 */
	public void clearDraw() {
		setDrawX(-1);
		setDrawY(-1);
	}

	public boolean isDraw() {
		// The exact float comparison works because setters store -1 unchanged. For example, drawX
		// 12.5 with drawY -1 gives false.
		return !(getDrawX() == -1 || getDrawY() == -1);
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public float getAverageLoss() {
		return averageLoss;
	}

	public void setAverageLoss(float averageLoss) {
		this.averageLoss = averageLoss;
	}

	public float getSpliceLoss() {
		return spliceLoss;
	}

	public void setSpliceLoss(float spliceLoss) {
		this.spliceLoss = spliceLoss;
	}

	public float getReturnLoss() {
		return returnLoss;
	}

	public void setReturnLoss(float returnLoss) {
		this.returnLoss = returnLoss;
	}

	public float getLinkLoss() {
		return linkLoss;
	}

	public void setLinkLoss(float linkLoss) {
		this.linkLoss = linkLoss;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public float getDrawLeft() {
		return drawLeft;
	}

	public void setDrawLeft(float drawLeft) {
		this.drawLeft = drawLeft;
	}

	public float getDrawTop() {
		return drawTop;
	}

	public void setDrawTop(float drawTop) {
		this.drawTop = drawTop;
	}

	public float getDrawRight() {
		return drawRight;
	}

	public void setDrawRight(float drawRight) {
		this.drawRight = drawRight;
	}

	public float getDrawBottom() {
		return drawBottom;
	}

	public void setDrawBottom(float drawBottom) {
		this.drawBottom = drawBottom;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public DecisionFlag getResultFlag() {
		return resultFlag;
	}

	public void setResultFlag(DecisionFlag resultFlag) {
		this.resultFlag = resultFlag;
	}
}
