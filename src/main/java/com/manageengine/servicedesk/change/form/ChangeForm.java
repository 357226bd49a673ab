/*
 * Holds a change's form data in two parts, a submission form and a planning form. Each part is
 * read and replaced through its own getter and setter pair, and both stay null until set.
 */
package com.manageengine.servicedesk.change.form;

public class ChangeForm
{
	private SubmissionForm submissionForm;
	private PlanningForm planningForm;

	public SubmissionForm getSubmissionForm()
	{
		return submissionForm;
	}

	public void setSubmissionForm(SubmissionForm submissionForm)
	{
		this.submissionForm = submissionForm;
	}

	public PlanningForm getPlanningForm()
	{
		return planningForm;
	}

	public void setPlanningForm(PlanningForm planningForm)
	{
		this.planningForm = planningForm;
	}
}
