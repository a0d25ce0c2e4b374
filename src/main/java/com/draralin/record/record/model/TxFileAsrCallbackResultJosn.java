/*
 * Serializable data holder for one callback result: an integer ret code, a task_id, a text and a
 * msg, each with a plain getter and setter.
 */
package com.draralin.record.record.model;

import java.io.Serializable;

/**
 * No validation or defaults: unset strings stay null and ret stays 0, so a ret of 0 cannot tell
 * "not set" from an explicit 0.
 */
public class TxFileAsrCallbackResultJosn implements Serializable,Cloneable {

	private static final long serialVersionUID = 1L;

		private int ret;
		private String task_id;
		private String text;
		private String msg;

		public String getMsg() {
			return msg;
		}

		public int getRet() {
			return ret;
		}

		public String getTask_id() {
			return task_id;
		}

		public String getText() {
			return text;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}

		public void setTask_id(String task_id) {
			this.task_id = task_id;
		}

		public void setText(String text) {
			this.text = text;
		}

	
}
