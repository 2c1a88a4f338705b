/*
 * Describes a newly created episode: owner account id, chat id username, subject, status, type,
 * member and message counts, a password string and string timestamps. Several fields, deleted_at,
 * group_id, image_url, referring_episode_id and status_by, are typed as Object, so callers must
 * check for null and the runtime type before using them. All fields are public and also have
 * getters and setters that touch the same state.
 */
package com.ixdevo.mydocpro.models;

public class NewEpisodeData{
	public int account_id;
	public String chat_id_username;
	public String created_at;
	public Object deleted_at;
	public Object group_id;
	/**
	 * The primitive ints here, id, account_id and both counts, read 0 when unset, unlike the
	 * Object fields, which read null.
	 */
	public int id;
	/**
	 * Object rather than String, so a URL held here must be cast or converted before use as text.
	 */
	public Object image_url;
	public Object referring_episode_id;
	public Object status_by;
	public int member_count;
	public int message_count;
	/**
	 * Stored as a public String and returned unchanged by getPassword.
	 */
	public String password;
	public String status;
	public String subject;
	public String type;
	public String updated_at;

	public int getAccount_id(){
		return account_id;
	}

	public String getChat_id_username(){
		return chat_id_username;
	}

	public String getCreated_at(){
		return created_at;
	}

	public Object getDeleted_at(){
		return deleted_at;
	}

	public Object getGroup_id(){
		return group_id;
	}

	public int getId(){
		return id;
	}

	public Object getImage_url(){
		return image_url;
	}

	public int getMember_count(){
		return member_count;
	}

	public int getMessage_count(){
		return message_count;
	}

	public String getPassword(){
		return password;
	}

	public Object getReferring_episode_id(){
		return referring_episode_id;
	}

	public String getStatus(){
		return status;
	}

	public Object getStatus_by(){
		return status_by;
	}

	public String getSubject(){
		return subject;
	}

	public String getType(){
		return type;
	}

	public String getUpdated_at(){
		return updated_at;
	}

	public void setAccount_id(int account_id){
		this.account_id = account_id;
	}

	public void setChat_id_username(String chat_id_username){
		this.chat_id_username = chat_id_username;
	}

	public void setCreated_at(String created_at){
		this.created_at = created_at;
	}

	public void setDeleted_at(Object deleted_at){
		this.deleted_at = deleted_at;
	}

	public void setGroup_id(Object group_id){
		this.group_id = group_id;
	}

	public void setId(int id){
		this.id = id;
	}

	public void setImage_url(Object image_url){
		this.image_url = image_url;
	}

	public void setMember_count(int member_count){
		this.member_count = member_count;
	}

	public void setMessage_count(int message_count){
		this.message_count = message_count;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public void setReferring_episode_id(Object referring_episode_id){
		this.referring_episode_id = referring_episode_id;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public void setStatus_by(Object status_by){
		this.status_by = status_by;
	}

	public void setSubject(String subject){
		this.subject = subject;
	}

	public void setType(String type){
		this.type = type;
	}

	public void setUpdated_at(String updated_at){
		this.updated_at = updated_at;
	}
}
