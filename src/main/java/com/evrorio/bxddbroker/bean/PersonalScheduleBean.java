/*
 * Response bean whose data is a list of PersonalSchedule, empty by default.
 */
package com.evrorio.bxddbroker.bean;

import java.util.ArrayList;
import java.util.List;

public class PersonalScheduleBean extends BaseBean {

    public List<PersonalSchedule> data = new ArrayList<>(1);
}
