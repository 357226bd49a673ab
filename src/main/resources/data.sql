-- Fixed rows that the code looks up by name.

-- [build] settings (GlobalConfig): switches of the installation
INSERT INTO GlobalConfig (PARAMETER, PARAMVALUE) VALUES ('ChangeModule', 'true'), ('Assets', 'true'), ('SiteEnabled', 'false'),
	('CMDBEnabled', 'false'), ('HtmlNotification', 'true'), ('ServerURL', 'localhost:8080'), ('ServerScheme', 'http'),
	('ServerHome', 'target/server-home');

-- [tasks]

-- [problem-list]

-- [change-read]

-- [change-scope]

-- [change-lists]

-- [change-notify]

-- [change-update]

-- [change-copy]
