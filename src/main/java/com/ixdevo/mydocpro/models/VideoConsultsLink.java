/*
 * Pairs a chat id with a video consult link held as Object; both public fields keep their
 * capitalised names and have plain getters and setters.
 */
package com.ixdevo.mydocpro.models;

public class VideoConsultsLink {

    public String getChat_Id() {
        return Chat_Id;
    }

    public void setChat_Id(String chat_Id) {
        Chat_Id = chat_Id;
    }

    public Object getVideoConsultLink() {
        return VideoConsultLink;
    }

    public void setVideoConsultLink(Object videoConsultLink) {
        VideoConsultLink = videoConsultLink;
    }


    public Object VideoConsultLink;
    public String Chat_Id;




}
