/*
 * Exposes the full list of answer files an upload start concerns.
 */
package com.norsanix.interfaces.business.content.events;

import com.norsanix.managers.content.entity.TestAnswerFile;

import java.util.List;

public interface IContentUploadInit {

    List<TestAnswerFile> getFiles();

}
