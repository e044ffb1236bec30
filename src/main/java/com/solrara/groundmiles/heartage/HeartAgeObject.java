/*
 * Serializable holder of a user's Heart Age test answers with plain getters and setters and no
 * validation or conversion. Values keep mixed types: height and weight are doubles, the parents'
 * disease ages are ints, yes/no answers are booleans, and age, gender, ethnicity, cholesterol,
 * blood pressure and activity are Strings.
 */
package com.solrara.groundmiles.heartage;

import java.io.Serializable;

/**
 * Holds the answers given for the Heart Age test.
 */

public class HeartAgeObject implements Serializable
{
	/**
	 * Java serialization compares this value when reading, and a mismatch makes deserialization
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1287349891909254206L;

	private String userId;
	/**
	 * Stored as a String, unlike the int parent disease ages below.
	 */
	private String personAge;
	private String personGender;
	private String personEthnicity;
	
	public boolean isPersonIsSmoker() {
		return personIsSmoker;
	}

	public void setPersonIsSmoker(boolean personIsSmoker) {
		this.personIsSmoker = personIsSmoker;
	}
	
	/**
	 * Booleans default to false, so an unset answer reads the same as "no".
	 */
	private boolean personIsSmoker;
	
	public boolean isSmokingStoppedInLastYear() {
		return smokingStoppedInLastYear;
	}

	public void setSmokingStoppedInLastYear(boolean smokingStoppedInLastYear) {
		this.smokingStoppedInLastYear = smokingStoppedInLastYear;
	}

	private boolean smokingStoppedInLastYear;

	/**
	 * Defaults to 0.0 until set.
	 */
	private double personHeightCm;

	private double personWeightKg;

	/**
	 * An int defaults to 0, so an unset age cannot be told apart from an explicit 0.
	 */
	private int heartDiseaseMotherAge;
	
	public int getHeartDiseaseMotherAge() {
		return heartDiseaseMotherAge;
	}

	public void setHeartDiseaseMotherAge(int heartDiseaseMotherAge) {
		this.heartDiseaseMotherAge = heartDiseaseMotherAge;
	}

	private int heartDiseaseFatherAge;
	
	public int getHeartDiseaseFatherAge() {
		return heartDiseaseFatherAge;
	}

	public void setHeartDiseaseFatherAge(int heartDiseaseFatherAge) {
		this.heartDiseaseFatherAge = heartDiseaseFatherAge;
	}

	/**
	 * String answers stay null until their setter is called.
	 */
	private String cholesterolTotalMgdl;
	public String getCholesterolTotalMgdl() {
		return cholesterolTotalMgdl;
	}
	public void setCholesterolTotalMgdl(String cholesterolTotalMgdl) {
		this.cholesterolTotalMgdl = cholesterolTotalMgdl;
	}
	
	private String cholesterolHdlMgdl;	
	public String getCholesterolHdlMgdl() {
		return cholesterolHdlMgdl;
	}
	public void setCholesterolHdlMgdl(String cholesterolHdlMgdl) {
		this.cholesterolHdlMgdl = cholesterolHdlMgdl;
	}
	
	/**
	 * These capitalised fields differ from their setter parameters only in case, so the setters
	 * assign them without "this.".
	 */
	private String BloodPressureMmhg;		
	public String getBloodPressureMmhg() {
		return BloodPressureMmhg;
	}
	public void setBloodPressureMmhg(String bloodPressureMmhg) {
		BloodPressureMmhg = bloodPressureMmhg;
	}

	private String BloodPressureDoctorHigh;
	public String getBloodPressureDoctorHigh() {
		return BloodPressureDoctorHigh;
	}
	public void setBloodPressureDoctorHigh(String bloodPressureDoctorHigh) {
		BloodPressureDoctorHigh = bloodPressureDoctorHigh;
	}
	
	private String BloodPressureMedication;	
	public String getBloodPressureMedication() {
		return BloodPressureMedication;
	}
	public void setBloodPressureMedication(String bloodPressureMedication) {
		BloodPressureMedication = bloodPressureMedication;
	}
	
	private String ActivityAverageWeek;
	public String getActivityAverageWeek() {
		return ActivityAverageWeek;
	}
	public void setActivityAverageWeek(String activityAverageWeek) {
		ActivityAverageWeek = activityAverageWeek;
	}
	
	private boolean personHeartCondition;
	public boolean isPersonHeartCondition() {
		return personHeartCondition;
	}
	public void setPersonHeartCondition(boolean personHeartCondition) {
		this.personHeartCondition = personHeartCondition;
	}
	
	private boolean personIsDiabetic;
	public boolean isPersonIsDiabetic() {
		return personIsDiabetic;
	}
	public void setPersonIsDiabetic(boolean personIsDiabetic) {
		this.personIsDiabetic = personIsDiabetic;
	}
	
	// Getters & Setters
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getPersonAge() {
		return personAge;
	}

	public void setPersonAge(String personAge) {
		this.personAge = personAge;
	}

	public String getPersonGender() {
		return personGender;
	}

	public void setPersonGender(String personGender) {
		this.personGender = personGender;
	}

	public String getPersonEthnicity() {
		return personEthnicity;
	}

	public void setPersonEthnicity(String personEthnicity) {
		this.personEthnicity = personEthnicity;
	}

	public double getPersonHeightCm() {
		return personHeightCm;
	}

	public void setPersonHeightCm(double personHeightCm) {
		this.personHeightCm = personHeightCm;
	}

	public double getPersonWeightKg() {
		return personWeightKg;
	}

	public void setPersonWeightKg(double personWeightKg) {
		this.personWeightKg = personWeightKg;
	}

}
