-- 随应用发布的地区数据，DatabaseHelper 首次打开地区库时逐条执行。
-- 层级：省（reid=1, sort_order=1）→ 市（reid=省id, sort_order=2）→ 区县（reid=市id, sort_order=3）。
-- id 为地区编码；domain 为名称的拼音首字母（大写），用于排序和索引。
CREATE TABLE yz_area (id INTEGER PRIMARY KEY, reid INTEGER NOT NULL, name TEXT NOT NULL, domain TEXT NOT NULL, sort_order INTEGER NOT NULL);

INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (110000, 1, '北京', 'B', 1);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (110100, 110000, '北京市', 'B', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (110101, 110100, '东城区', 'D', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (110102, 110100, '西城区', 'X', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (110105, 110100, '朝阳区', 'C', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (110108, 110100, '海淀区', 'H', 3);

INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (310000, 1, '上海', 'S', 1);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (310100, 310000, '上海市', 'S', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (310101, 310100, '黄浦区', 'H', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (310104, 310100, '徐汇区', 'X', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (310115, 310100, '浦东新区', 'P', 3);

INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320000, 1, '江苏省', 'J', 1);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320100, 320000, '南京市', 'N', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320102, 320100, '玄武区', 'X', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320104, 320100, '秦淮区', 'Q', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320106, 320100, '鼓楼区', 'G', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320500, 320000, '苏州市', 'S', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320505, 320500, '虎丘区', 'H', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320506, 320500, '吴中区', 'W', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (320508, 320500, '姑苏区', 'G', 3);

INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330000, 1, '浙江省', 'Z', 1);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330100, 330000, '杭州市', 'H', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330102, 330100, '上城区', 'S', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330106, 330100, '西湖区', 'X', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330108, 330100, '滨江区', 'B', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330200, 330000, '宁波市', 'N', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330203, 330200, '海曙区', 'H', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330205, 330200, '江北区', 'J', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (330212, 330200, '鄞州区', 'Y', 3);

INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440000, 1, '广东省', 'G', 1);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440100, 440000, '广州市', 'G', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440104, 440100, '越秀区', 'Y', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440105, 440100, '海珠区', 'H', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440106, 440100, '天河区', 'T', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440300, 440000, '深圳市', 'S', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440303, 440300, '罗湖区', 'L', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440304, 440300, '福田区', 'F', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (440305, 440300, '南山区', 'N', 3);

INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (510000, 1, '四川省', 'S', 1);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (510100, 510000, '成都市', 'C', 2);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (510104, 510100, '锦江区', 'J', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (510105, 510100, '青羊区', 'Q', 3);
INSERT INTO yz_area (id, reid, name, domain, sort_order) VALUES (510107, 510100, '武侯区', 'W', 3);
