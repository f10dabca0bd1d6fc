/*
 * Mutable holder for one room: its id, name, unit price, area and total price.
 */
package cn.gardalio.yofangmobile.domain;

/**
 * 销控图中的房间
 */
public class RoomInfo {
	private String idForPhone;
	private String name;
	/**
	 * price and totalPrice are ints while square is a double, so no fractional amounts can be
	 * stored in the prices.
	 */
	private int price;
	private double square;
	/**
	 * Stored on its own and never computed from price and square here, so the three can disagree
	 * unless callers keep them in step.
	 */
	private int totalPrice;

	public String getIdForPhone() {
		return idForPhone;
	}

	public void setIdForPhone(String idForPhone) {
		this.idForPhone = idForPhone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public double getSquare() {
		return square;
	}

	public void setSquare(double square) {
		this.square = square;
	}

	public int getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(int totalPrice) {
		this.totalPrice = totalPrice;
	}
}
