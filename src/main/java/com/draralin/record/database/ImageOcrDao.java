package com.draralin.record.database;

/**
 * 图片识别的数据操作
 */
public class ImageOcrDao {

}
