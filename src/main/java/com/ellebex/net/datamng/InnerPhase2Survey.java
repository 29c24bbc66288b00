/*
 * Holds one survey question as string fields set one by one, plus the answers offered for it. Each
 * answer added through setmAnswers goes into both an ordered list and a map keyed by the answer's
 * key parsed as an int, so callers can walk answers in insertion order or look one up by number.
 * The visible-and-required flag is derived from a string state rather than stored as given, and
 * toString prints every field except the answer map.
 */
package com.ellebex.net.datamng;

import java.util.ArrayList;
import java.util.HashMap;

public class InnerPhase2Survey {

    private String id;
    private String inputName;
    private String langQuestion;
    private String inputType;
    private String parent;
    private String parentVal;
    private String required;
    private String viewOrder;
    private String formId;
    private String formName;
    private String moduleId;
    private String moduleName;

    /**
     * Keyed by Integer.parseInt of each answer's key; a later answer with the same key replaces
     * the earlier one here, while both stay in mAnswers.
     */
    private HashMap<Integer, Phase2Answer> answerMap = new HashMap<Integer, Phase2Answer>();
    /**
     * Insertion-ordered list of all added answers, duplicates included; getmAnswers hands out this
     * same list, so changes made through it are not reflected in answerMap.
     */
    private ArrayList<Phase2Answer> mAnswers = new ArrayList<Phase2Answer>();

    private String selectedAnswer;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInputName() {
        return inputName;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }

    public String getLangQuestion() {
        return langQuestion;
    }

    public void setLangQuestion(String langQuestion) {
        this.langQuestion = langQuestion;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getParentVal() {
        return parentVal;
    }

    public void setParentVal(String parentVal) {
        this.parentVal = parentVal;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getViewOrder() {
        return viewOrder;
    }

    public void setViewOrder(String viewOrder) {
        this.viewOrder = viewOrder;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    private boolean visibleAndRequired;

    /**
     * Any state other than exactly "1", such as "0" or " 1", clears the flag; a null state throws
     * NullPointerException because equals is called on it.
     */
    public void setVisibleAndRequired (String state) {

        // "1" marks the question as both visible and required
        if (state.equals("1"))
            this.visibleAndRequired = true;
        else
            this.visibleAndRequired = false;
    }

    public boolean getVisibleAndRequired() {
        return this.visibleAndRequired;
    }

    public ArrayList<Phase2Answer> getmAnswers() {
        return mAnswers;
    }

    /**
     * Despite the setter name, this appends rather than replaces. The list add runs before the key
     * is parsed, so a non-numeric key like "a" throws NumberFormatException after the answer is
     * already in mAnswers but not in answerMap.
     */
    public void setmAnswers(Phase2Answer answer) {
        this.mAnswers.add(answer);
        this.answerMap.put(Integer.parseInt(answer.getKey()), answer);
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, Phase2Answer> getAnswersMap () {
        return this.answerMap;
    }

    @Override
    public String toString() {
        return "InnerPhase2Survey{" +
                "id='" + id + '\'' +
                ", inputName='" + inputName + '\'' +
                ", langQuestion='" + langQuestion + '\'' +
                ", inputType='" + inputType + '\'' +
                ", parent='" + parent + '\'' +
                ", parentVal='" + parentVal + '\'' +
                ", required='" + required + '\'' +
                ", viewOrder='" + viewOrder + '\'' +
                ", formId='" + formId + '\'' +
                ", formName='" + formName + '\'' +
                ", moduleId='" + moduleId + '\'' +
                ", moduleName='" + moduleName + '\'' +
                ", selectedAnswer='" + selectedAnswer + '\'' +
                ", visibleAndRequired=" + visibleAndRequired +
                ", mAnswers=" + mAnswers +
                '}';
    }
}
