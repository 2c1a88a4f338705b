/*
 * Represents one chat message: content, type, timestamps, sender and receivers as Member objects,
 * an optional attachment and episode, and an xmpp id. Two flags, isMine and isTimeHeader, sit
 * beside the message data. They are written through setIsMine and setIsTimeHeader and read through
 * isMine and isTimeHeader.
 */
package com.ixdevo.mydocpro.models;

import com.ixdevo.mydocpro.models.reponses.EpisodeDetailsOfSingleMessage;

import java.util.ArrayList;

public class MessagesArray{
	private String content;
	private String created_at;
	private int id;
	/**
	 * Both flags default to false, so a message is treated as not mine and not a time header until
	 * set.
	 */
	private boolean isMine;
	private boolean isTimeHeader;
	private String type;
	private String updated_at;
	private Attachment attachment;
	private EpisodeDetailsOfSingleMessage episode;
	private String published_at;
	/**
	 * Declared as ArrayList rather than List, so setReceivers accepts only an ArrayList; the
	 * reference is stored and returned without copying.
	 */
	private ArrayList<Member> receivers;
	private Member sender;
	/**
	 * Primitive int, so an unset value reads 0, like id.
	 */
	private int xmpp_id;

	public String getContent(){
		return content;
	}

	public String getCreated_at(){
		return created_at;
	}

	public int getId(){
		return id;
	}

	public boolean isMine(){
		return isMine;
	}

	public boolean isTimeHeader() {
		return isTimeHeader;
	}

	public String getType(){
		return type;
	}

	public String getUpdated_at(){
		return updated_at;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public EpisodeDetailsOfSingleMessage getEpisode() {
		return episode;
	}

	public String getPublished_at() {
		return published_at;
	}

	public ArrayList<Member> getReceivers() {
		return receivers;
	}

	public Member getSender() {
		return sender;
	}

	public int getXmpp_id() {
		return xmpp_id;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	public void setContent(String content){
		this.content = content;
	}

	public void setCreated_at(String created_at){
		this.created_at = created_at;
	}

	public void setEpisode(EpisodeDetailsOfSingleMessage episode) {
		this.episode = episode;
	}

	public void setId(int id){
		this.id = id;
	}

	public void setIsMine(boolean mine) {
		isMine = mine;
	}

	public void setIsTimeHeader(boolean timeHeader) {
		isTimeHeader = timeHeader;
	}

	public void setPublished_at(String published_at) {
		this.published_at = published_at;
	}

	public void setReceivers(ArrayList<Member> receivers) {
		this.receivers = receivers;
	}

	public void setSender(Member sender) {
		this.sender = sender;
	}

	public void setType(String type){
		this.type = type;
	}

	public void setUpdated_at(String updated_at){
		this.updated_at = updated_at;
	}

	public void setXmpp_id(int xmpp_id) {
		this.xmpp_id = xmpp_id;
	}
}
