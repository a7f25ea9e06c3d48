package app.garvanix.swift.vpn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvanix.swift.vpn.R

/** The location rows, a flag and a name each; a tap calls [onClick] with the row's position. */
class LocationAdapter(private val names: Array<String>?, private val flags: IntArray, private val onClick: (Int) -> Unit) :
    RecyclerView.Adapter<LocationAdapter.Row>() {
    class Row(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.location_row, parent, false))

    override fun getItemCount() = names?.size ?: 0

    override fun onBindViewHolder(holder: Row, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.row_name).text = names!![position]
        holder.itemView.findViewById<ImageView>(R.id.row_flag).setImageResource(flags[position])
        holder.itemView.setOnClickListener { onClick(holder.adapterPosition) }
    }
}
