/*
 * Builds a form from ServiceTypeField descriptions and reads the answers back.
 * inflateServiceFields adds one widget per known field type to a container and records each widget
 * in the static serviceItems list. getOtherInfo, checkValidation, didUserEnterData and
 * fillUserObject walk that list, so inflateServiceFields must run first. fillUserObject writes the
 * name, request text, gender and birth date into fixed ParseObject keys, and gathers the other
 * answers as key/value objects in an extra-questions array.
 */
package com.lanlelor.android.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.UploadActivity;
import com.lanlelor.android.raw.Gender;
import com.lanlelor.android.raw.ServiceTypeAnswer;
import com.lanlelor.android.raw.ServiceTypeField;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.widgets.ExpandableDateItem;
import com.lanlelor.android.widgets.ExpandableGroupItem;
import com.lanlelor.android.widgets.ExpandableGroupNoTitleItem;
import com.lanlelor.android.widgets.SeekBarItem;
import com.lanlelor.android.widgets.ServiceNameItem;
import com.lanlelor.android.widgets.ServiceTextItem;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceTypeFieldsUtils {
	
	/**
	 * Holds the widgets from the latest inflateServiceFields call, in field order; it is null
	 * before the first call.
	 */
	public static List<View> serviceItems;
	public static void inflateServiceFields(Context context, ViewGroup container, List<ServiceTypeField> fields){
		// Replaced on each call, while views already in container stay there.
		serviceItems = new ArrayList<View>();
		for(ServiceTypeField field : fields){
			// A type that matches none of these strings produces no widget, and a null type throws
			// because equals is called on it.
			if (field.type.equals("datePicker")) {
				ExpandableDateItem edateItem = new ExpandableDateItem(context);
				// Every datePicker field gets the date-of-birth title, whatever its question says.
				edateItem.setTitle(context.getString(R.string.date_of_birth));
				container.addView(edateItem);
				serviceItems.add(edateItem);
			} else if (field.type.equals("options")) {
				ExpandableGroupItem expandItem = new ExpandableGroupItem(context);
				List<ServiceTypeAnswer> choices = new ArrayList<ServiceTypeAnswer>();
				// Answer ids are positions, so answers [a, b] get ids 0 and 1.
				for (int i=0;i<field.answers.length;i++){
					ServiceTypeAnswer answer = new ServiceTypeAnswer();
					answer.id=i; answer.value = field.answers[i];
					choices.add(answer);
				}
				expandItem.setItems(choices, field.question);
				expandItem.setField(field);
				container.addView(expandItem);
				serviceItems.add(expandItem);
			} else if (field.type.equals("options_no_title")) {
				ExpandableGroupNoTitleItem expandItem = new ExpandableGroupNoTitleItem(context);
				if(field.question.equals("gender")) expandItem.setForGender(true);
				List<ServiceTypeAnswer> choices = new ArrayList<ServiceTypeAnswer>();
				// Index 0 means male and 1 means any other gender; the answer at that index is
				// preselected for every options_no_title field, not only gender, and if there are
				// fewer answers none is selected.
				int selectedGender = (UploadActivity.getGender() == Gender.Male ? 0 : 1);
				for (int i=0;i<field.answers.length;i++){
					ServiceTypeAnswer answer = new ServiceTypeAnswer();
					// For the gender question the first answer gets the id male and every later
					// answer the id female.
					if(field.question.equals("gender")){
						if(i == 0) answer.id="male";
						else answer.id="female";
					}else{
						answer.id=i;
					}
					answer.value = field.answers[i];
					choices.add(answer);
					if(i == selectedGender) expandItem.setSelected(answer);
				}
				expandItem.setItems(choices);
				expandItem.setField(field);
				container.addView(expandItem);
				serviceItems.add(expandItem);
			} else {
				if (field.type.equals("seekbar")) {
					SeekBarItem seekbarItem = new SeekBarItem(context);
					// Seek bars start at 0, which checkValidation and fillUserObject treat as
					// unanswered.
					seekbarItem.initialize(field.question, 0);
					seekbarItem.setField(field);
					container.addView(seekbarItem);
					serviceItems.add(seekbarItem);
				} else if (field.type.equals("text")) {
					ServiceTextItem textItem = new ServiceTextItem(context);
					textItem.initialize(field.question, field.hint);
					textItem.setField(field);
					container.addView(textItem);
					serviceItems.add(textItem);
				} else if(field.type.equals("name")) {
					ServiceNameItem nameItem = new ServiceNameItem(context);
					// The name widget is prefilled with UploadActivity's first name.
					nameItem.initialize(UploadActivity.getFirstName());
					nameItem.setField(field);
					container.addView(nameItem);
					serviceItems.add(nameItem);
				}
			}
		}
	}
	
	/**
	 * Returns the first text widget whose field id is other_info, or null if there is none.
	 */
	public static ServiceTextItem getOtherInfo(){
		for(View view : serviceItems){
			if(view instanceof ServiceTextItem){
				if(((ServiceTextItem)view).getField().id.equals("other_info")) return (ServiceTextItem)view;
			}
		}
		return null;
	}
	
	/**
	 * Marks each empty or unset widget red and returns false if any of them is required. The
	 * other_info text widget turns red when empty unless otherInfoOptional is true, but it never
	 * makes the result false.
	 */
	public static boolean checkValidation(boolean otherInfoOptional){
		boolean success = true;
		for (View view : serviceItems){
			if(view instanceof ServiceTextItem) {
				ServiceTextItem serviceItem = ((ServiceTextItem) view);
				if(serviceItem.getField().id.equals("other_info")) {
					if (serviceItem.getValue().equals("") && !otherInfoOptional) serviceItem.markRed();
					// continue keeps other_info out of the general text check below.
					continue;
				}
			}
			if(view instanceof ServiceNameItem){
				ServiceNameItem serviceItem = (ServiceNameItem)view;
				if(serviceItem.getValue().equals("")){
					serviceItem.markRed(); success = false; continue;
				}
			}else if(view instanceof ServiceTextItem) {
				ServiceTextItem serviceItem = ((ServiceTextItem) view);
				if (serviceItem.getValue().equals("")) {
					serviceItem.markRed(); success = false; continue;
				}
			}else if(view instanceof SeekBarItem){
				SeekBarItem seekBarItem = (SeekBarItem)view;
				// Zero or negative progress counts as unset.
				if(seekBarItem.getProgress() <= 0){
					seekBarItem.markRed(); success = false; continue;
				}
			}else if(view instanceof ExpandableGroupItem){
				ExpandableGroupItem groupItem = (ExpandableGroupItem) view;
				if(groupItem.getSelected() == null){
					groupItem.markRed(); success = false; continue;
				}
			}else if(view instanceof ExpandableDateItem){
				ExpandableDateItem dateItem = (ExpandableDateItem)view;
				// A date counts as entered only when currentDate is non-null and not empty.
				if(dateItem.getDatePickerUtils().currentDate == null || dateItem.getDatePickerUtils().currentDate.isEmpty()){
					dateItem.markRed(); success = false; continue;
				}
			}
		}
		return success;
	}
	
	/**
	 * Returns true at the first name or text widget with a non-empty value, seek bar with progress
	 * above 0, or ExpandableGroupItem with a selection; if none is found, it returns false.
	 */
	public static boolean didUserEnterData(){
		for (View view : serviceItems){
			if(view instanceof ServiceNameItem){
				ServiceNameItem serviceItem = (ServiceNameItem)view;
				if(!serviceItem.getValue().equals("")) return true;
			}else if(view instanceof ServiceTextItem) {
				ServiceTextItem serviceItem = ((ServiceTextItem) view);
				if(!serviceItem.getValue().equals("")) return true;
			}else if(view instanceof SeekBarItem){
				SeekBarItem seekBarItem = (SeekBarItem)view;
				if(seekBarItem.getProgress() > 0) return true;
			}else if(view instanceof ExpandableGroupItem){
				ExpandableGroupItem groupItem = (ExpandableGroupItem) view;
				if(groupItem.getSelected() != null) return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds {key: id, value: answer}; if put throws, an empty object is returned instead.
	 */
	public static JSONObject getJsonObject(String id, String answer){
		JSONObject object = new JSONObject();
		try {
			object.put("key", id);
			object.put("value", answer);
		} catch (JSONException e) {
			e.printStackTrace();
			object = new JSONObject();
		}
		return object;
	}
	
	/**
	 * Writes into the given ParseObject and returns that same object.
	 */
	public static ParseObject fillUserObject(ParseObject object){
		JSONArray answers = new JSONArray();
		for (View view : serviceItems) {
			if(view instanceof ServiceNameItem){
				ServiceNameItem serviceItem = (ServiceNameItem)view;
				if(!serviceItem.getValue().equals("")) object.put(InfoRequest.fullName, serviceItem.getValue());
			}else if(view instanceof ServiceTextItem){
				ServiceTextItem serviceItem = (ServiceTextItem)view;
				// other_info becomes the request text, stored as an empty string when blank; every
				// other text answer goes into answers keyed by its question, even when blank.
				if(serviceItem.getField().id.equals("other_info")) {
					if(!serviceItem.getValue().equals("")) object.put(InfoRequest.requestText, serviceItem.getValue());
					else object.put(InfoRequest.requestText, "");
				}else answers.put(getJsonObject(serviceItem.getField().question, serviceItem.getValue()));
			} else if (view instanceof SeekBarItem) {
				SeekBarItem progressItem = (SeekBarItem) view;
				// Unset seek bars are left out, and set ones store their progress as a string, so
				// 7 becomes "7".
				if(progressItem.getProgress() > 0) answers.put(getJsonObject(progressItem.getField().question, String.valueOf(progressItem.getProgress())));
			} else if (view instanceof ExpandableGroupItem) {
				ExpandableGroupItem groupItem = (ExpandableGroupItem) view;
				if(groupItem.getSelected() != null) answers.put(getJsonObject(groupItem.getField().question, groupItem.getSelected().value));
			}else if(view instanceof ExpandableGroupNoTitleItem){
				ExpandableGroupNoTitleItem groupItem = (ExpandableGroupNoTitleItem) view;
				// Gender is matched by field id and stores the selected answer's id, which
				// inflateServiceFields set to male or female.
				if(groupItem.getField().id.equals("gender")){
					object.put(InfoRequest.gender, groupItem.getSelected().id);
				}else if(groupItem.getSelected() != null) answers.put(getJsonObject(groupItem.getField().question, groupItem.getSelected().value));
			}else if(view instanceof ExpandableDateItem){
				ExpandableDateItem dateItem = (ExpandableDateItem)view;
				if(dateItem.getDatePickerUtils().currentDate != null && !dateItem.getDatePickerUtils().currentDate.isEmpty()){
					object.put(InfoRequest.dateOfBirthString, dateItem.getDatePickerUtils().getDateString());
				}
			}
				
		}
		// extraQuestions is always written, as an empty array when no answers were collected.
		object.put(InfoRequest.extraQuestions, answers);
		return object;
	}
}
