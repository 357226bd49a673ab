-- Fixed rows that the code looks up by name.

-- settings (GlobalConfig): switches of the installation
INSERT INTO GlobalConfig (PARAMETER, PARAMVALUE) VALUES ('ChangeModule', 'true'), ('ReleaseModule', 'true'), ('Assets', 'true'), ('SiteEnabled', 'false'),
	('CMDBEnabled', 'false'), ('HtmlNotification', 'true'), ('ServerURL', 'localhost:8080'), ('ServerScheme', 'http'),
	('ServerHome', 'target/server-home');
INSERT INTO ChangeStageDefinition (STAGEID, STAGENAME, DISPLAYNAME, STAGEINDEX) VALUES (1, 'Submission', 'Submission', 1), (2, 'Planning', 'Planning', 2),
	(3, 'Approval', 'Approval', 3), (4, 'Implementation', 'Implementation', 4), (5, 'Review', 'Review', 5), (6, 'Close', 'Close', 6);
INSERT INTO ChangeStatusDefinition (STATUSID, STAGEID, STATUSNAME, DISPLAYNAME, ISAPPROVED) VALUES (1, 1, 'Requested', 'Requested', FALSE),
	(2, 1, 'Approved', 'Approved', TRUE), (3, 1, 'Rejected', 'Rejected', FALSE), (4, 2, 'In Progress', 'In Progress', FALSE),
	(5, 2, 'Completed', 'Completed', TRUE), (6, 3, 'Pending Approval', 'Pending Approval', FALSE), (7, 3, 'Approved', 'Approved', TRUE),
	(8, 3, 'Rejected', 'Rejected', FALSE), (9, 4, 'In Progress', 'In Progress', FALSE), (10, 4, 'Completed', 'Completed', TRUE),
	(11, 5, 'In Progress', 'In Progress', FALSE), (12, 5, 'Completed', 'Completed', TRUE), (13, 6, 'Completed', 'Completed', TRUE),
	(14, 6, 'Canceled', 'Canceled', FALSE);
ALTER TABLE ChangeStageDefinition ALTER COLUMN STAGEID RESTART WITH 100;
ALTER TABLE ChangeStatusDefinition ALTER COLUMN STATUSID RESTART WITH 100;
INSERT INTO ApprovalStatusDefinition (STATUSID, STATUSNAME) VALUES (1, 'Requested'), (2, 'Approved'), (3, 'Rejected');
INSERT INTO ChangeRoles (ROLEID, NAME, INTERNALNAME, ROLETYPE) VALUES (1, 'Change Requester', 'ChangeRequester', 'USER'),
	(2, 'Change Owner', 'ChangeOwner', 'TECH'), (3, 'Change Manager', 'ChangeManager', 'TECH'), (4, 'CAB', 'CAB', 'SUPGRP');
ALTER TABLE ChangeRoles ALTER COLUMN ROLEID RESTART WITH 100;

-- task statuses (ISPENDING false = completed) and the task closing rule ('closed': only Closed completes)
INSERT INTO StatusDefinition (STATUSID, STATUSNAME, ISPENDING) VALUES (1, 'Open', TRUE), (2, 'In Progress', TRUE), (3, 'On Hold', TRUE),
	(4, 'Resolved', FALSE), (5, 'Closed', FALSE);
ALTER TABLE StatusDefinition ALTER COLUMN STATUSID RESTART WITH 100;
INSERT INTO GlobalConfig (PARAMETER, PARAMVALUE) VALUES ('TaskClosingRule', 'completed');

-- the stage column of reports, the help-desk change manager role, API fields allowed
INSERT INTO ReportColumnDetails (DISPLAY_NAME, COLUMN_NAME) VALUES ('sdp.admin.change.stage', 'DISPLAYNAME');
INSERT INTO AaaRole (NAME) VALUES ('SDChangeManager');
INSERT INTO GlobalConfig (PARAMETER, PARAMVALUE) VALUES ('AllowedAPIKeys', 'is_vipuser');

-- notification templates (no users configured by default)
INSERT INTO NotificationTemplate (TEMPLATENAME, SUBJECT, DESCRIPTION) VALUES
	('ChangeCreated', 'Change $CHANGEID created: $TITLE', 'Change $TITLE was raised by $ChangeRequester. Owner: $ChangeOwner. $ChangeLink'),
	('ChangeCreated_SMS', 'New change $CHANGEID', '$TITLE'),
	('ChangeClosed', 'Change $CHANGEID closed', 'Change $TITLE is closed. $ChangeLink'),
	('Notify_ChangeOwner', 'You own change $CHANGEID', 'You are the owner of change $TITLE. $ChangeLink'),
	('Notify_ChangeManager', 'You manage change $CHANGEID', 'You are the manager of change $TITLE. $ChangeLink'),
	('Notify_ChangeRequester', 'Your change $CHANGEID', 'Your change $TITLE was raised. $ChangeLink'),
	('Notify_Project_onChange_Closed_Cancelled_Rejected', 'Change $CHANGEID of your project is closed', 'Change $TITLE is closed. $ChangeLink');

-- template field labels and the ChangeDetails values they name
INSERT INTO ChangeFieldMapping (DISPLAYNAME, DBNAME) VALUES ('Title', 'TITLE'), ('Description', 'FULL_DESCRIPTION'),
	('Change Type', 'CHANGETYPEID'), ('Reason For Change', 'REASONFORCHANGEID'), ('Risk', 'RISKID'), ('Priority', 'PRIORITYID'),
	('Impact', 'IMPACTID'), ('Urgency', 'URGENCYID'), ('Category', 'CATEGORYID'), ('Subcategory', 'SUBCATEGORYID'), ('Item', 'ITEMID'),
	('Site', 'SITEID'), ('Group', 'GROUPID'), ('Change Owner', 'TECHNICIANID'), ('Change Manager', 'CHANGEMANAGERID'),
	('Change Requester', 'INITIATORID'), ('Services Affected', 'SERVICEID'), ('Assets Involved', 'ASSETID');
