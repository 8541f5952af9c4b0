CREATE TABLE IF NOT EXISTS sys_union (id VARCHAR(64) PRIMARY KEY, unionname VARCHAR(100), unioncode VARCHAR(50));
CREATE TABLE IF NOT EXISTS sys_unit (id VARCHAR(64) PRIMARY KEY, name VARCHAR(100), unionid VARCHAR(64));
CREATE TABLE IF NOT EXISTS sys_user (id VARCHAR(64) PRIMARY KEY, loginname VARCHAR(100) UNIQUE, username VARCHAR(100),
  password VARCHAR(128), salt VARCHAR(64), unitid VARCHAR(64), unionid VARCHAR(64), member INT, personType VARCHAR(50),
  sex VARCHAR(10), age INT, nation VARCHAR(50), education VARCHAR(50), political VARCHAR(50), jobTitle VARCHAR(50),
  position VARCHAR(50), vita TEXT);
CREATE OR REPLACE VIEW `user` AS SELECT su.*, un.name unitname, sn.unionname
  FROM sys_user su LEFT JOIN sys_unit un ON un.id = su.unitid LEFT JOIN sys_union sn ON sn.id = su.unionid;
CREATE TABLE IF NOT EXISTS sys_role (id VARCHAR(64) PRIMARY KEY, code VARCHAR(50), name VARCHAR(100));
CREATE TABLE IF NOT EXISTS sys_user_role (userId VARCHAR(64), roleId VARCHAR(64), unionid VARCHAR(64));
CREATE TABLE IF NOT EXISTS sys_role_permission (roleId VARCHAR(64), permission VARCHAR(100));
CREATE TABLE IF NOT EXISTS sys_signature (id VARCHAR(64) PRIMARY KEY, sign MEDIUMTEXT);
CREATE TABLE IF NOT EXISTS user_sign (user_id VARCHAR(64) PRIMARY KEY, data MEDIUMTEXT);
CREATE TABLE IF NOT EXISTS sys_mz (id VARCHAR(64) PRIMARY KEY, name VARCHAR(50));
CREATE TABLE IF NOT EXISTS hd_wm_lb (lid VARCHAR(64) PRIMARY KEY, lname VARCHAR(100), llocation VARCHAR(200));
CREATE TABLE IF NOT EXISTS hd_wm_zplb (zid VARCHAR(64) PRIMARY KEY, zname VARCHAR(100));
CREATE TABLE IF NOT EXISTS hd_ca_sbxx (id VARCHAR(64) PRIMARY KEY, sbr VARCHAR(64), hdlb VARCHAR(64), zplb VARCHAR(64));
CREATE TABLE IF NOT EXISTS hd_wm_sbxx (id VARCHAR(64) PRIMARY KEY, hdsbrid VARCHAR(64), hdzplx VARCHAR(64), hdzplx2 VARCHAR(64));
CREATE TABLE IF NOT EXISTS hd_checkin_content (id VARCHAR(64) PRIMARY KEY, hdid VARCHAR(64), userid VARCHAR(64), content TEXT, time VARCHAR(20));
CREATE TABLE IF NOT EXISTS hd_checkin_file (id VARCHAR(64) PRIMARY KEY, hdid VARCHAR(64), contentId VARCHAR(64), url VARCHAR(255), name VARCHAR(255));
CREATE TABLE IF NOT EXISTS hd_checkin_zan (id VARCHAR(64) PRIMARY KEY, contentId VARCHAR(64), userid VARCHAR(64));
CREATE TABLE IF NOT EXISTS state (state_id INT PRIMARY KEY, state_name VARCHAR(50), state_color VARCHAR(20));
CREATE TABLE IF NOT EXISTS condolence_type (id VARCHAR(64) PRIMARY KEY, name VARCHAR(50));
CREATE TABLE IF NOT EXISTS condolence (id VARCHAR(64) PRIMARY KEY, be_user VARCHAR(64), type VARCHAR(64), way INT,
  manager VARCHAR(64), manager_sign VARCHAR(64), apply_time VARCHAR(20), state_id INT);
CREATE TABLE IF NOT EXISTS zgfw_knbf (id VARCHAR(64) PRIMARY KEY, userId VARCHAR(64), year INT, zt INT, sqsj VARCHAR(20));
CREATE TABLE IF NOT EXISTS audit_state (stateId INT PRIMARY KEY, stateName VARCHAR(50), stateColor VARCHAR(20));
CREATE TABLE IF NOT EXISTS member_apply_record (id VARCHAR(64) PRIMARY KEY, userId VARCHAR(64), unionId VARCHAR(64),
  stateId INT, memberStates INT, applyTime DATETIME);
CREATE TABLE IF NOT EXISTS member (id VARCHAR(64) PRIMARY KEY, loginname VARCHAR(100), username VARCHAR(100), sex VARCHAR(10),
  unionId VARCHAR(64), unitId VARCHAR(64), unioncode VARCHAR(50));
CREATE TABLE IF NOT EXISTS member_his (id VARCHAR(64) PRIMARY KEY, year INT, loginname VARCHAR(100));
CREATE TABLE IF NOT EXISTS fw_rxdj_year (id VARCHAR(64) PRIMARY KEY, year INT, bmkqzt INT);
CREATE TABLE IF NOT EXISTS train_edu_type (id VARCHAR(64) PRIMARY KEY, typeName VARCHAR(100));
CREATE TABLE IF NOT EXISTS train_edu_album (id VARCHAR(64) PRIMARY KEY, title VARCHAR(200), cover VARCHAR(255), typeId VARCHAR(64));
CREATE TABLE IF NOT EXISTS train_edu_video (id VARCHAR(64) PRIMARY KEY, albumId VARCHAR(64), title VARCHAR(200), url VARCHAR(255),
  disabled INT DEFAULT 0, createdAt DATETIME);
CREATE TABLE IF NOT EXISTS train_edu_video_watch_record (id VARCHAR(64) PRIMARY KEY, userId VARCHAR(64), videoId VARCHAR(64),
  albumId VARCHAR(64), watchDuration BIGINT);
CREATE TABLE IF NOT EXISTS welfare_project (id VARCHAR(64) PRIMARY KEY, name VARCHAR(200), year INT, provideMode INT,
  flexible BOOLEAN, gift VARCHAR(200), provideTimeStart DATETIME, provideTimeEnd DATETIME, choiceTimeStart DATETIME,
  choiceTimeEnd DATETIME, conditionStructureId VARCHAR(64), createdAt DATETIME);
CREATE TABLE IF NOT EXISTS welfare_project_subject (id VARCHAR(64) PRIMARY KEY, projectId VARCHAR(64), subjectName VARCHAR(200));
CREATE TABLE IF NOT EXISTS welfare_project_subject_option (id VARCHAR(64) PRIMARY KEY, subjectId VARCHAR(64),
  optionName VARCHAR(200), optionSort INT);
CREATE TABLE IF NOT EXISTS welfare_list (id VARCHAR(64) PRIMARY KEY, projectId VARCHAR(64), userId VARCHAR(64), isReceive BOOLEAN);
CREATE TABLE IF NOT EXISTS welfare_member_address (id VARCHAR(64) PRIMARY KEY, userId VARCHAR(64), userName VARCHAR(100),
  tel VARCHAR(30), province VARCHAR(50), city VARCHAR(50), county VARCHAR(50), addressDetail VARCHAR(255), isDefault BOOLEAN);
CREATE TABLE IF NOT EXISTS welfare_project_user_selection (id VARCHAR(64) PRIMARY KEY, welfareId VARCHAR(64), subjectId VARCHAR(64),
  selectOptionId VARCHAR(64), selectUserId VARCHAR(64), selectTime DATETIME, receiveAddress VARCHAR(255), isReceive BOOLEAN,
  userSign MEDIUMTEXT, courierNumber VARCHAR(64));
