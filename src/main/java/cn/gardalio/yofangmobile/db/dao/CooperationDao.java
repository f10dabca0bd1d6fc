/*
 * Declares an empty DAO class that has no fields or methods.
 */
package cn.gardalio.yofangmobile.db.dao;

public class CooperationDao {}
