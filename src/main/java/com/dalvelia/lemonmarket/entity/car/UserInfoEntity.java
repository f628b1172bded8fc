package com.dalvelia.lemonmarket.entity.car;

/**
 * The data of user/getUserInfo. It is handed to the edit pages in a Bundle.
 */
public class UserInfoEntity extends DataEntity {
	private String name;
	private String sex;
	private String age;
	private String address;
	private String tel;
	private String email;

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getAge() {
		return age;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getEmail() {
		return email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAge(String age) {
		this.age = age;
	}
}
