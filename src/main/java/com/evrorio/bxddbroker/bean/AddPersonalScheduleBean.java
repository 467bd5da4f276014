/*
 * Response carrying one PersonalSchedule in data, next to the status fields from BaseBean.
 */
package com.evrorio.bxddbroker.bean;

public class AddPersonalScheduleBean extends BaseBean {

	public PersonalSchedule data;
}
