package com.draralin.record.database;

/**
 * 数据库字段
 */
public class DBcolumns {

}
