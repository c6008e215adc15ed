/*
 * Shows one level of a contact tree in a filterable list. The adapter loads the children of
 * parentNode, or its own current node when none is set. Tapping a cell opens either another
 * ContactsFragment one level deeper or a ContactDetailsFragment for a leaf, and both go onto the
 * back stack. setParentNode and setFragmentTitle must be called before the fragment is created,
 * because the node is read in the after-inject hook and the title is applied on each resume.
 */
package com.pelnonix.schoolinfocore.fragment;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class ContactsFragment
extends OfflineFragmentBase
{

    @Bean
    protected ContactListItemAdapter contactListItemAdapter;

    private ContactDataNode parentNode;
    private boolean needsRefreshOnResume;
    private String fragmentTitle = null;

    public void setFragmentTitle( String title ) {
        this.fragmentTitle = title;
    }

    public ContactDataNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(ContactDataNode parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * Called by AndroidAnnotations after injection.
     */
    @AfterInject
    protected void afterInjectContactsFragment()
    {
        // Without a parent node the adapter keeps whatever node it already has. loadItems runs
        // either way, so loading starts before the view exists.
        if (parentNode != null)
        {
            contactListItemAdapter.setParentNode(parentNode);
        }
        contactListItemAdapter.loadItems();
    }

    /**
     * Called by AndroidAnnotations after view initialization.
     */
    @AfterViews
    protected void afterViewsContactsFragment()
    {
        contactListItemAdapter.setSiaCellClickListener(new ISiaCellClickListener()
        {
            @Override
            public void onClick(ISiaCellModel cellModel, SiaCell cell)
            {
                // The cast holds only while this adapter hands out ContactDataNode models.
                ContactDataNode cellModelNode = (ContactDataNode) cellModel;

                //don't open empty child nodes
                if (cellModelNode.isEmpty()) {
                    return;
                }

                if (!cellModelNode.isLeaf())
                {
                    // The built fragment has not yet been created, so the node and title set here
                    // are in place when its afterInject hook and onResume run.
                    ContactsFragment fragment = ContactsFragment_.
                            builder().build();

                    fragment.setParentNode(cellModelNode);
                    fragment.setFragmentTitle(cellModelNode.getName());
                    // The tag joins a fixed prefix with the node id; for example, node 42 gives
                    // Contact_42.
                    mainActivity.openFragment(fragment,
                                                true,
                                                "Contact_" + cellModelNode.getNodeId());
                }
                else
                {
                    ContactDetailsFragment fragment = ContactDetailsFragment_.
                            builder().build();

                    fragment.setContact(cellModelNode);
                    mainActivity.openFragment(fragment, true,
                                                "Contact_" + cellModelNode.getNodeId());
                }
            }
        });

        // The runnable is handed to the adapter, which decides when filtering is enabled on this
        // list.
        contactListItemAdapter.initAdapter(recyclerView, new Runnable()
        {
            @Override
            public void run()
            {
                enableFilter(contactListItemAdapter);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (!StringUtils.isNullOrEmpty(fragmentTitle))
        {
            setToolBarTitle(fragmentTitle);
        }

        // needsRefreshOnResume is only set by onPause. The first resume therefore relies on the
        // load started in afterInjectContactsFragment, and only later resumes reload the items.
        if (contactListItemAdapter != null && needsRefreshOnResume)
        {
            contactListItemAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefreshOnResume = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released with the fragment itself, not with its view.
        if (contactListItemAdapter != null) {
            contactListItemAdapter.onDestroy();
        }
    }
}
